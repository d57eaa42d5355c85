/*
 * Declares an activity in this package whose whole behavior is inherited from WXEntryActivity2.
 */
package com.gartetor.superlibxiangan.wxapi;

import com.gartetor.weixin.WXEntryActivity2;

public class WXEntryActivity extends WXEntryActivity2 {

}
