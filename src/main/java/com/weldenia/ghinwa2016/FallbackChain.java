/*
 * Keeps one instance per ad network type in private static fields and forwards activity start,
 * stop and destroy to each instance that exists. As a ViewAttachable it walks a fallback chain:
 * attach moves currentFallbackIndex one step past its last value and scans from there up to
 * fallbackIndexLimit for a network to show in place of the given view, while detach resets the
 * index to 0. A network picked by the scan gets this chain as its listener, is put in fallback
 * mode and is handed the view that ViewUtils.replaceView returns. All this state is static, so
 * every FallbackChain instance shares the same index and network objects.
 */
package com.weldenia.ghinwa2016;

import android.app.Activity;
import android.view.View;

public final class FallbackChain
        implements ViewAttachable
{
    /**
     * Each network field starts null and is private, so only this class can set it; attach creates
     * leadBoltNetwork on first use, and the dispatch methods skip any field that is still null.
     */
    private static BannerAdNetwork bannerNetwork;
    private static InterstitialAdNetwork interstitialNetwork;
    private static VideoAdNetwork videoNetwork;
    private static NativeAdNetwork nativeNetwork;
    private static OfferwallAdNetwork offerwallNetwork;
    private static RewardAdNetwork rewardNetwork;
    private static LeadBoltAdNetwork leadBoltNetwork;
    private static AlphaAdNetwork alphaNetwork;
    private static BetaAdNetwork betaNetwork;
    private static GammaAdNetwork gammaNetwork;
    private static NullAdNetwork nullNetwork;
    private static DeltaAdNetwork deltaNetwork;
    private static EpsilonAdNetwork epsilonNetwork;
    private static ZetaAdNetwork zetaNetwork;
    private static EtaAdNetwork etaNetwork;

    /**
     * Shared chain position: it starts at 0, detach sets it back to 0, and each attach that gets a
     * non-null view raises it by one before scanning.
     */
    private static int currentFallbackIndex;

    /**
     * Both flags are final and set to false in the static block, so every read of debugMode, in
     * attach and in the fallbackIndexLimit formula, sees false.
     */
    private static final boolean debugMode;
    private static final boolean verboseLogging;
    /**
     * The thirty index slots all start at -1 except seventhNetworkIndex, which starts at 0, and
     * networkIndexesLoaded starts false; all are set in the static block below.
     */
    private static int firstNetworkIndex;
    private static int secondNetworkIndex;
    private static int thirdNetworkIndex;
    private static int fourthNetworkIndex;
    private static int fifthNetworkIndex;
    private static int sixthNetworkIndex;
    private static int seventhNetworkIndex;
    private static int eighthNetworkIndex;
    private static int ninthNetworkIndex;
    private static int tenthNetworkIndex;
    private static int eleventhNetworkIndex;
    private static int twelfthNetworkIndex;
    private static int thirteenthNetworkIndex;
    private static int fourteenthNetworkIndex;
    private static int fifteenthNetworkIndex;
    private static int sixteenthNetworkIndex;
    private static int seventeenthNetworkIndex;
    private static int eighteenthNetworkIndex;
    private static int nineteenthNetworkIndex;
    private static int twentiethNetworkIndex;
    private static int twentyFirstNetworkIndex;
    private static int twentySecondNetworkIndex;
    private static int twentyThirdNetworkIndex;
    private static int twentyFourthNetworkIndex;
    private static int twentyFifthNetworkIndex;
    private static int twentySixthNetworkIndex;
    private static int twentySeventhNetworkIndex;
    private static int twentyEighthNetworkIndex;
    private static int twentyNinthNetworkIndex;
    private static int thirtiethNetworkIndex;
    private static boolean networkIndexesLoaded;
    /**
     * Computed once in the static block; attach uses it as the inclusive upper bound of its scan.
     */
    private static final int fallbackIndexLimit;

    static
    {
        int minIndex = 0;
        debugMode = false;
        verboseLogging = false;
        firstNetworkIndex = -1;
        secondNetworkIndex = -1;
        thirdNetworkIndex = -1;
        fourthNetworkIndex = -1;
        fifthNetworkIndex = -1;
        sixthNetworkIndex = -1;
        seventhNetworkIndex = 0;
        eighthNetworkIndex = -1;
        ninthNetworkIndex = -1;
        tenthNetworkIndex = -1;
        eleventhNetworkIndex = -1;
        twelfthNetworkIndex = -1;
        thirteenthNetworkIndex = -1;
        fourteenthNetworkIndex = -1;
        fifteenthNetworkIndex = -1;
        sixteenthNetworkIndex = -1;
        seventeenthNetworkIndex = -1;
        eighteenthNetworkIndex = -1;
        nineteenthNetworkIndex = -1;
        twentiethNetworkIndex = -1;
        twentyFirstNetworkIndex = -1;
        twentySecondNetworkIndex = -1;
        twentyThirdNetworkIndex = -1;
        twentyFourthNetworkIndex = -1;
        twentyFifthNetworkIndex = -1;
        twentySixthNetworkIndex = -1;
        twentySeventhNetworkIndex = -1;
        twentyEighthNetworkIndex = -1;
        twentyNinthNetworkIndex = -1;
        thirtiethNetworkIndex = -1;
        networkIndexesLoaded = false;
        // With debugMode false this is Math.max(0, 9) = 9, and with debugMode true it would be
        // Math.max(1, 9) = 9, so the limit is 9 either way.
        fallbackIndexLimit = Math.max(debugMode ? 1 : minIndex, 9);
    }

    /**
     * Has no body; calling it only makes the JVM initialize the class, which runs the static block
     * above if it has not run yet.
     */
    static void initialize() {}

    @Override
    public final void detach()
    {
        String message = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0";
        // After this reset the next attach starts its scan at index 1.
        currentFallbackIndex = 0;
    }

    @Override
    public final void attach(Activity activity, View view)
    {

        // A null view returns before the index changes, so it does not use up a step of the chain.
        if (view == null)
        {
            return;
        }
        StringBuilder sb = new StringBuilder("getNextFallbackNetwork - mCurrentFallbackIndex is: ");
        sb = sb.append(currentFallbackIndex);
        String s = sb.toString();

        sb = new StringBuilder("getNextFallbackNetwork starting from: ");
        String startMessage = sb.append(currentFallbackIndex + 1).toString();

        // Worked example: from index 0, start is 1, the index becomes 1 and the scan covers 1 to
        // 9; from index 9, start is 10, the index becomes 10 and the loop body does not run
        // because 10 > 9, so the index keeps growing with each attach until detach resets it.
        int start = currentFallbackIndex + 1;
        currentFallbackIndex = start;

        FallbackNetwork maxFallbackIndex = null;

        for (int i = start; i <= fallbackIndexLimit; i++)
        {
            // the LeadBolt network is only picked in debug mode at index -1
            if ((debugMode) && (i == -1)) {
                // The index is pinned to the position that produced the pick before the loop
                // breaks.
                currentFallbackIndex = i;
                // Created on the first pick and kept in the static field, so later picks and the
                // dispatch methods reuse the same instance.
                if (leadBoltNetwork == null)
                {
                    leadBoltNetwork = new LeadBoltAdNetwork();
                }
                // maxFallbackIndex holds the chosen network object; it stays null when no pick
                // happened.
                maxFallbackIndex = leadBoltNetwork;
                String chosenMessage = "chose LeadBolt, index: " + i;
                break;
            }
        }

        if (maxFallbackIndex != null)
        {
            // listener and fallbackMode are set on the chosen network before replaceView and
            // canShowIn are called for it.
            maxFallbackIndex.listener = this;
            maxFallbackIndex.fallbackMode = true;
        }
        if (maxFallbackIndex != null)
        {
            // replaceView receives the original view and the network's priority; a null result
            // skips canShowIn, and attach ends the same way whatever canShowIn returns.
            View view2 = ViewUtils.replaceView(view, maxFallbackIndex.getPriority());
            if (view2 != null)
            {
                maxFallbackIndex.canShowIn(activity, view2);
                return;
            }
        }
        return;
    }

    /**
     * Calls onActivityStart on each of the fifteen network fields that is non-null, in the same
     * fixed order as dispatchStop and dispatchDestroy; with no network created yet it does
     * nothing.
     */
    static void dispatchStart(Activity activity) {
        if (bannerNetwork != null) {
            bannerNetwork.onActivityStart(activity);
        }
        if (interstitialNetwork != null) {
            interstitialNetwork.onActivityStart(activity);
        }
        if (videoNetwork != null) {
            videoNetwork.onActivityStart(activity);
        }
        if (nativeNetwork != null) {
            nativeNetwork.onActivityStart(activity);
        }
        if (offerwallNetwork != null) {
            offerwallNetwork.onActivityStart(activity);
        }
        if (rewardNetwork != null) {
            rewardNetwork.onActivityStart(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityStart(activity);
        }
        if (alphaNetwork != null) {
            alphaNetwork.onActivityStart(activity);
        }
        if (betaNetwork != null) {
            betaNetwork.onActivityStart(activity);
        }
        if (gammaNetwork != null) {
            gammaNetwork.onActivityStart(activity);
        }
        if (nullNetwork != null) {
            nullNetwork.onActivityStart(activity);
        }
        if (deltaNetwork != null) {
            deltaNetwork.onActivityStart(activity);
        }
        if (epsilonNetwork != null) {
            epsilonNetwork.onActivityStart(activity);
        }
        if (zetaNetwork != null) {
            zetaNetwork.onActivityStart(activity);
        }
        if (etaNetwork != null) {
            etaNetwork.onActivityStart(activity);
        }
    }

    static void peekPrimaryNetworks() {
        if (bannerNetwork != null) {
            BannerAdNetwork banner = bannerNetwork;
        }
        if (interstitialNetwork != null) {
            InterstitialAdNetwork interstitial = interstitialNetwork;
        }
        if (videoNetwork != null) {
            VideoAdNetwork video = videoNetwork;
        }
        if (nativeNetwork != null) {
            NativeAdNetwork nativeAd = nativeNetwork;
        }
        if (offerwallNetwork != null) {
            OfferwallAdNetwork offerwall = offerwallNetwork;
        }
        if (rewardNetwork != null) {
            RewardAdNetwork reward = rewardNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltAdNetwork leadBolt = leadBoltNetwork;
        }
        if (alphaNetwork != null) {
            AlphaAdNetwork alpha = alphaNetwork;
        }
        if (betaNetwork != null) {
            BetaAdNetwork beta = betaNetwork;
        }
        if (gammaNetwork != null) {
            GammaAdNetwork gamma = gammaNetwork;
        }
        if (nullNetwork != null) {
            NullAdNetwork nullAd = nullNetwork;
        }
        if (deltaNetwork != null) {
            DeltaAdNetwork delta = deltaNetwork;
        }
        if (epsilonNetwork != null) {
            EpsilonAdNetwork epsilon = epsilonNetwork;
        }
        if (zetaNetwork != null) {
            ZetaAdNetwork zeta = zetaNetwork;
        }
        if (etaNetwork != null) {
            EtaAdNetwork eta = etaNetwork;
        }
    }

    /**
     * Mirrors dispatchStart with onActivityStop, visiting the fields in the same order and
     * skipping nulls.
     */
    static void dispatchStop(Activity activity) {
        if (bannerNetwork != null) {
            bannerNetwork.onActivityStop(activity);
        }
        if (interstitialNetwork != null) {
            interstitialNetwork.onActivityStop(activity);
        }
        if (videoNetwork != null) {
            videoNetwork.onActivityStop(activity);
        }
        if (nativeNetwork != null) {
            nativeNetwork.onActivityStop(activity);
        }
        if (offerwallNetwork != null) {
            offerwallNetwork.onActivityStop(activity);
        }
        if (rewardNetwork != null) {
            rewardNetwork.onActivityStop(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityStop(activity);
        }
        if (alphaNetwork != null) {
            alphaNetwork.onActivityStop(activity);
        }
        if (betaNetwork != null) {
            betaNetwork.onActivityStop(activity);
        }
        if (gammaNetwork != null) {
            gammaNetwork.onActivityStop(activity);
        }
        if (nullNetwork != null) {
            nullNetwork.onActivityStop(activity);
        }
        if (deltaNetwork != null) {
            deltaNetwork.onActivityStop(activity);
        }
        if (epsilonNetwork != null) {
            epsilonNetwork.onActivityStop(activity);
        }
        if (zetaNetwork != null) {
            zetaNetwork.onActivityStop(activity);
        }
        if (etaNetwork != null) {
            etaNetwork.onActivityStop(activity);
        }
    }

    static void peekSecondaryNetworks() {
        if (bannerNetwork != null) {
            BannerAdNetwork banner = bannerNetwork;
        }
        if (interstitialNetwork != null) {
            InterstitialAdNetwork interstitial = interstitialNetwork;
        }
        if (videoNetwork != null) {
            VideoAdNetwork video = videoNetwork;
        }
        if (nativeNetwork != null) {
            NativeAdNetwork nativeAd = nativeNetwork;
        }
        if (offerwallNetwork != null) {
            OfferwallAdNetwork offerwall = offerwallNetwork;
        }
        if (rewardNetwork != null) {
            RewardAdNetwork reward = rewardNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltAdNetwork leadBolt = leadBoltNetwork;
        }
        if (alphaNetwork != null) {
            AlphaAdNetwork alpha = alphaNetwork;
        }
        if (betaNetwork != null) {
            BetaAdNetwork beta = betaNetwork;
        }
        if (gammaNetwork != null) {
            GammaAdNetwork gamma = gammaNetwork;
        }
        if (nullNetwork != null) {
            NullAdNetwork nullAd = nullNetwork;
        }
        if (deltaNetwork != null) {
            DeltaAdNetwork delta = deltaNetwork;
        }
        if (epsilonNetwork != null) {
            EpsilonAdNetwork epsilon = epsilonNetwork;
        }
        if (zetaNetwork != null) {
            ZetaAdNetwork zeta = zetaNetwork;
        }
        if (etaNetwork != null) {
            EtaAdNetwork eta = etaNetwork;
        }
    }

    /**
     * Forwards onActivityDestroy to each non-null network but leaves the fields set, so the same
     * instances remain and receive callbacks for any later activity passed to these methods.
     */
    static void dispatchDestroy(Activity activity) {
        if (bannerNetwork != null) {
            bannerNetwork.onActivityDestroy(activity);
        }
        if (interstitialNetwork != null) {
            interstitialNetwork.onActivityDestroy(activity);
        }
        if (videoNetwork != null) {
            videoNetwork.onActivityDestroy(activity);
        }
        if (nativeNetwork != null) {
            nativeNetwork.onActivityDestroy(activity);
        }
        if (offerwallNetwork != null) {
            offerwallNetwork.onActivityDestroy(activity);
        }
        if (rewardNetwork != null) {
            rewardNetwork.onActivityDestroy(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityDestroy(activity);
        }
        if (alphaNetwork != null) {
            alphaNetwork.onActivityDestroy(activity);
        }
        if (betaNetwork != null) {
            betaNetwork.onActivityDestroy(activity);
        }
        if (gammaNetwork != null) {
            gammaNetwork.onActivityDestroy(activity);
        }
        if (nullNetwork != null) {
            nullNetwork.onActivityDestroy(activity);
        }
        if (deltaNetwork != null) {
            deltaNetwork.onActivityDestroy(activity);
        }
        if (epsilonNetwork != null) {
            epsilonNetwork.onActivityDestroy(activity);
        }
        if (zetaNetwork != null) {
            zetaNetwork.onActivityDestroy(activity);
        }
        if (etaNetwork != null) {
            etaNetwork.onActivityDestroy(activity);
        }
    }
}
