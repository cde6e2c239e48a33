package org.egret.java.MahjongAndroid.googlepay;

/** The inventory handed to the query's listener; the app reads nothing of it, so it holds nothing. */
public class Inventory {
}
