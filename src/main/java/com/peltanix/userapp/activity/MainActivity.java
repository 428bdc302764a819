/*
 * Per-game screen that shows the selected game's name and icon, wallet balances, and a four-page
 * pager tied to a bottom bar. The game name and icon file name come from preferences, and Glide
 * loads the icon from a fixed base path. The support message embeds the stored contact number
 * alongside contact string resources. The screen also initialises Firebase and subscribes the
 * device to the "all" messaging topic. Deposit and winning labels are filled only in onResume,
 * from the preference keys the home screen writes.
 */
package com.peltanix.userapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.alfianyusufabdullah.SPager;
import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.iammert.library.readablebottombar.ReadableBottomBar;
import com.peltanix.userapp.R;
import com.peltanix.userapp.fragment.Live;
import com.peltanix.userapp.fragment.Result;
import com.peltanix.userapp.fragment.Tournaments;
import com.peltanix.userapp.fragment.Upcoming;
import com.peltanix.userapp.utils.LatoBold;
import com.peltanix.userapp.utils.LatoNormal;

public class MainActivity extends AppCompatActivity {
    protected SPager mainPage;
    protected ReadableBottomBar nav;
    protected LatoNormal msg;
    protected ImageView icon;
    protected LatoNormal wwallet;
    protected LatoNormal dwallet;
    protected CardView depositCard;
    protected LinearLayout winCard;
    protected LatoBold name;
    Boolean first=false,allset=false;
    String gamename="",gameicon="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_main);
        initView();
        // A missing gamename leaves the name label empty.
        gamename = getSharedPreferences("peltanix", Context.MODE_PRIVATE).getString("gamename", null);
        gameicon = getSharedPreferences("peltanix", Context.MODE_PRIVATE).getString("gameicon", null);
    name.setText( gamename );

        Glide.with(this).load("https://api.example/games/icons/"+ gameicon).into(icon);

        depositCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity.this.startActivity(new Intent(MainActivity.this, Wallet.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));


            }
        });

        winCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity.this.startActivity(new Intent(MainActivity.this, Wallet.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));


            }
        });

     // The message is built once here, so a contact number saved later appears only after the
     // activity is created again.
     msg.setText( "This app is not responding now\nPlease check ur internate connection\nAnd if problem is still continue\nSo contact us\nwhats app : "+
            getSharedPreferences("peltanix", Context.MODE_PRIVATE).getString("contact_number", null)+"\nTelegram : "+getString( R.string.telegram )+"\nEmail : "+getString( R.string.email ) );

    FirebaseApp.initializeApp(this);
    // Subscribes the device to the "all" topic each time this screen is created.
    FirebaseMessaging.getInstance().subscribeToTopic("all");

    mainPage.initFragmentManager(getSupportFragmentManager());
    // Page order fixes the indices the bottom bar uses: 0 upcoming, 1 live, 2 the Result fragment
    // titled wallet, 3 tournaments.
    mainPage.addPages("upcoming", new Upcoming());
        mainPage.addPages("live", new Live());
        mainPage.addPages("wallet", new Result());
        mainPage.addPages("tournaments", new Tournaments());
    mainPage.build();
    // ViewPager keeps one page on each side of the current one, so with page 3 selected only pages
    // 2 and 3 stay attached.
    mainPage.setOffscreenPageLimit( 1 );
    // Bar taps and swipes each update the other, so the selected item and the visible page stay
    // equal.
    nav.setOnItemSelectListener(new ReadableBottomBar.ItemSelectListener() {
        @Override
        public void onItemSelected(int i) {
            mainPage.setCurrentItem( i );
        }
    } );
    mainPage.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            nav.selectItem( position );
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    } );
    // Set only at the end of onCreate, so onResume fills the balances once set-up is done,
    // including the first resume.
    first=true;
    allset=true;
    }

    private void initView() {
        mainPage = findViewById( R.id.mainPage );
        nav = findViewById( R.id.nav );
        msg = findViewById( R.id.msg );
        icon = findViewById( R.id.icon );
        wwallet = findViewById( R.id.wwallet );
        dwallet = findViewById( R.id.dwallet );
        depositCard = findViewById( R.id.deposit_card );
        winCard = findViewById( R.id.win_card );
        name = findViewById( R.id.name );
    }

    @Override
    public void onPause() {
        allset=false;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Only deposit and winning are reloaded here; this screen has no bonus label.
        if (first) {
            allset=true;
            dwallet.setText(getSharedPreferences("peltanix", Context.MODE_PRIVATE).getString("deposit", null));
            wwallet.setText(getSharedPreferences("peltanix", Context.MODE_PRIVATE).getString("winning", null));
        }
        super.onResume();
    }
}
