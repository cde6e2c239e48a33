/*
 * Carries nothing; it is posted once the config has been parsed and stored.
 */
package org.egret.java.MahjongAndroid.update.events;

public class GetRemoteConfigSuccessEvent {
}
