// Stand-in for the AppLovin MAX SDK's MaxReward (not the real SDK): the reward handed to
// onUserRewarded; the project reads nothing from it.
package com.applovin.mediation;

public interface MaxReward {
}
