/*
 * Home screen that shows cached wallet balances and a notification badge, and hosts a three-page
 * swipe pager tied to a bottom bar. onCreate reads a JSON snapshot stored under the "home"
 * preference key, fills the deposit, winning and bonus labels from it, and copies those three
 * values into their own preference keys. onResume later reloads the labels from those separate
 * keys. The pager and the bottom bar each pass selection changes to the other. A "refer" intent
 * extra opens the second page at start, the three wallet cards open Wallet, and the bell opens
 * Notifications.
 */
package com.peltanix.userapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.alfianyusufabdullah.SPager;
import com.iammert.library.readablebottombar.ReadableBottomBar;
import com.peltanix.userapp.R;
import com.peltanix.userapp.fragment.AllGames;
import com.peltanix.userapp.fragment.HeadMenu;
import com.peltanix.userapp.utils.LatoBold;
import com.peltanix.userapp.utils.LatoNormal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreen extends AppCompatActivity {
    protected ReadableBottomBar nav;
    protected SPager mainPage;
    protected LatoNormal dwallet;
    protected LatoNormal wwallet;
    protected LatoBold notcount;
    protected CardView notcircle;
    protected RelativeLayout notificationButton;
    protected CardView depositCard;
    protected LatoNormal bonuswallet;
    protected CardView winCard;
    protected CardView giftCard;
    SharedPreferences prefs;
    Boolean allset=false,firstlaunch=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_homescreen);
        initView();
        prefs = getSharedPreferences("peltanix", Context.MODE_PRIVATE);
        allset=true;
        depositCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HomeScreen.this.startActivity(new Intent(HomeScreen.this, Wallet.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));


            }
        });

        winCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HomeScreen.this.startActivity(new Intent(HomeScreen.this, Wallet.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));


            }
        });
        giftCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HomeScreen.this.startActivity(new Intent(HomeScreen.this, Wallet.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));


            }
        });
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HomeScreen.this.startActivity(new Intent(HomeScreen.this, Notifications.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // The badge is hidden as soon as the notifications screen is launched, and only a
                // later run of onCreate can show it again.
                notcircle.setVisibility( View.GONE );


            }
        });



try {
    // The snapshot must hold string fields deposit, winning and bonus and an array notice; a
    // missing field throws JSONException, caught below, which leaves the remaining labels and the
    // badge untouched.
    JSONObject jsonObject = new JSONObject( prefs.getString("home",null) );
   dwallet.setText( jsonObject.getString("deposit") );
    wwallet.setText( jsonObject.getString("winning") );
    bonuswallet.setText( jsonObject.getString("bonus") );
// These individual keys are what onResume reads, so the labels can be refreshed without parsing
// the snapshot again.
prefs.edit().putString("deposit", jsonObject.getString("deposit")).putString("winning",jsonObject.getString("winning")).putString("bonus",jsonObject.getString("bonus")).apply();
    JSONArray jsonArray = jsonObject.getJSONArray("notice");
    // The badge appears only for a non-empty notice array and shows its length, so three notices
    // give "3"; with none it keeps its layout visibility.
    if (jsonArray.length()>0){
        notcount.setText( ""+jsonArray.length() );
        notcircle.setVisibility( View.VISIBLE );
}


} catch (JSONException e) {
    e.printStackTrace();
}


        // Pages are added after the fragment manager is set and before build(), giving indices 0
        // for all games, 1 for earn and 2 for more, which the bottom bar items share.
        mainPage.initFragmentManager(getSupportFragmentManager());
        mainPage.addPages("All games", new AllGames());
        mainPage.addPages("earn", new Refer());
        mainPage.addPages("more", new HeadMenu());
        mainPage.build();
        mainPage.setCurrentItem( 0 );

        // Bar taps move the pager and the page listener below moves the bar, so swipes and taps
        // both keep the two selections equal.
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
        // Any non-null refer extra, even an empty one, starts on page 1, the earn page.
        if(getIntent().getStringExtra("refer")!=null){

            mainPage.setCurrentItem( 1 );
        }
        // Set last, so onResume, which also runs right after onCreate, touches the labels only
        // once the views and cached keys are ready.
        firstlaunch=true;
    }


    @Override
    protected void onResume() {
     // Each return to the foreground reloads the three balances from the individual keys; an
     // absent key shows an empty label.
     if (firstlaunch) {
        allset = true;
        dwallet.setText(getSharedPreferences("peltanix", Context.MODE_PRIVATE).getString("deposit", null));
        wwallet.setText(getSharedPreferences("peltanix", Context.MODE_PRIVATE).getString("winning", null));
        bonuswallet.setText(getSharedPreferences("peltanix", Context.MODE_PRIVATE).getString("bonus", null));
    }
     super.onResume();
    }
    @Override
    protected void onPause() {
        allset=false;
        super.onPause();
    }
    private void initView() {
        nav = findViewById( R.id.nav );
        mainPage = findViewById( R.id.mainPage );
        dwallet = findViewById( R.id.dwallet );
        wwallet = findViewById( R.id.wwallet );
        notcount = findViewById( R.id.notcount );
        notcircle = findViewById( R.id.notcircle );
        notificationButton = findViewById( R.id.notification_button );
        depositCard = findViewById( R.id.deposit_card );
        bonuswallet = findViewById( R.id.bonuswallet );
        winCard = findViewById( R.id.win_card );
        giftCard = findViewById( R.id.gift_card );
    }
}
