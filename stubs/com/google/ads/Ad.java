// Stand-in for the ad library (no registry serves it, and no ad service is reached here):
// only the members that SettingWidget uses.
package com.google.ads;

public interface Ad {
}
