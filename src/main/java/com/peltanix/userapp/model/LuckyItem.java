/*
 * Plain data holder: two texts, an icon and a color, all public mutable fields.
 */
package com.peltanix.userapp.model;

public class LuckyItem {
    public String topText;
    public String secondaryText;
    public int icon;
    public int color;
}
