package unnamed;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import jp.co.galrevik.vmapp.api.model.challenge.CardInfo;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.bingo.view.BingoSquareView;

/**
 * A class responsible for animating elements within a Bingo card, such as showing "reach"
 * and "bingo" animations for specific lines on the card.
 */
public final class BingoAnimator {

    public static final Companion Companion = new Companion();
    public final Handler handler;
    public final GridLayout gridLayout;
    public final FragmentTeamChallengeBindingBase binding;
    public final CardInfo cardInfo;


    /**
     * Constructor for initializing the BingoAnimator with a GridLayout, a view binding,
     * and the CardInfo object that contains the Bingo card information.
     *
     * @param gridLayout The grid layout where the Bingo card squares are displayed.
     * @param binding The binding object for accessing the bingo and stamp images.
     * @param cardInfo The CardInfo object containing data about the Bingo card.
     */
    public BingoAnimator(GridLayout gridLayout, FragmentTeamChallengeBindingBase binding, CardInfo cardInfo) {
        this.gridLayout = gridLayout;
        this.binding = binding;
        this.cardInfo = cardInfo;
        // Bound to the main looper so every delayed animation step runs on the UI thread. Posted
        // steps are never removed, so they still run after the views leave the screen.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static final class Companion {
        public Companion() {
        }
    }

    /**
     * Animates the Bingo achievement by highlighting the squares that make up the bingo lines.
     * @param lineIds List of line IDs to animate.
     * @param bingoGiveStamp Whether the stamp icon should be shown after the bingo animation.
     */
    public final void animateBingo(List<Integer> lineIds, boolean bingoGiveStamp) {
        Logger2.log("animateBingo: lineIds = " + lineIds + ", isStamp = " + bingoGiveStamp);

        // 1. Show the default icon on all squares involved in the bingo lines.
        for (int lineId : lineIds) {
            for (int squareIndex : getLineSquareIndices(lineId)) {
                View child = gridLayout.getChildAt(squareIndex);
                // getChildAt returns null for an index past the last child, and instanceof is
                // false for null, so missing squares are skipped.
                BingoSquareView squareView = child instanceof BingoSquareView ? (BingoSquareView) child : null;
                if (squareView != null) {
                    squareView.showDefaultIcon();
                }
            }
        }

        // 2. After a delay, show the achieved icons and then the bingo image.
        handler.postDelayed(() -> hideLineSquaresThenShowBingo(lineIds, this, bingoGiveStamp), 400L);
    }

    /**
     * Animates the reach achievement by highlighting a specific reach line.
     * @param lineIds List of line IDs to animate for reach.
     */
    public final void animateReach(List<Integer> lineIds) {
        Logger2.log("animateReach: lineIds = " + lineIds);

        // Hide reach icons for the selected lines
        for (int lineId : lineIds) {
            for (int squareIndex : getLineSquareIndices(lineId)) {
                View child = gridLayout.getChildAt(squareIndex);
                BingoSquareView squareView = child instanceof BingoSquareView ? (BingoSquareView) child : null;
                if (squareView != null) {
                    squareView.hideReachMark();
                }
            }
        }

        // After a delay, show the reach image
        handler.postDelayed(() -> showReachAchievement(this), 400L);
    }

    /**
     * Fades in the given view over a duration of 500ms.
     * @param view The view to fade in.
     */
    public final void fadeIn(View view) {
        // Alpha is reset before the view becomes visible so it starts transparent instead of
        // flashing at its previous opacity.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(500).start();
    }

    /**
     * Fades out the given view over a duration of 500ms and sets it to invisible after the fade out.
     * @param view The view to fade out.
     */
    public final void fadeOut(View view) {
        // INVISIBLE, not GONE, keeps the view's layout space, so the grid does not shift when the
        // image disappears.
        view.animate().alpha(0f).setDuration(500).withEndAction(() -> hideView(view)).start();
    }

    /**
     * Sets the visibility of the given view to INVISIBLE.
     * @param view The view to hide.
     */
    public static final void hideView(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Retrieves the resource ID for the bingo image based on the bingo number.
     * @param bingoNum The number of bingos achieved.
     * @return The resource ID for the corresponding bingo image.
     */
    public final int getBingoImageResId(int bingoNum) {
        // Only counts 1 to 10 have an image. Any other count returns 0, which is not a drawable.
        switch (bingoNum) {
            case 1:
                return R.drawable.bingochallenge_1bingo;
            case 2:
                return R.drawable.bingochallenge_2bingo;
            case 3:
                return R.drawable.bingochallenge_3bingo;
            case 4:
                return R.drawable.bingochallenge_4bingo;
            case 5:
                return R.drawable.bingochallenge_5bingo;
            case 6:
                return R.drawable.bingochallenge_6bingo;
            case 7:
                return R.drawable.bingochallenge_7bingo;
            case 8:
                return R.drawable.bingochallenge_8bingo;
            case 9:
                return R.drawable.bingochallenge_9bingo;
            case 10:
                return R.drawable.bingochallenge_10bingo;
            default:
                return 0;
        }
    }

    public static final void hideLineSquaresThenShowBingo(List<Integer> lineIds, BingoAnimator animator, boolean isStamp) {
        List<Integer> squareIndices;
        View squareView;
        Iterator<Integer> lineIterator = lineIds.iterator();
        while (lineIterator.hasNext()) {
            int lineId = ((Number) lineIterator.next()).intValue();
            squareIndices = animator.getLineSquareIndices(lineId);
            Iterator<Integer> squareIterator = squareIndices.iterator();
            while (squareIterator.hasNext()) {
                int squareIndex = ((Number) squareIterator.next()).intValue();
                squareView = animator.gridLayout.getChildAt(squareIndex);
                BingoSquareView squareViewInstance = squareView instanceof BingoSquareView ? (BingoSquareView) squareView : null;
                if (squareViewInstance != null) {
                    squareViewInstance.showAchievedIcon();
                }
            }
        }

        animator.handler.postDelayed(() -> showBingoAchievement(animator, isStamp), 400L);
    }

    public static final void showBingoAchievement(BingoAnimator animator, boolean isStamp) {
        ImageView bingoImage = animator.binding.bingoCurrentBingoCard.bingoImage;
        // The image and the spoken description both use the card's current bingo count.
        int imageResId = animator.getBingoImageResId(animator.cardInfo.getBingoNum());
        bingoImage.setImageResource(imageResId);
        animator.fadeIn(bingoImage);
        // Add accessibility content description (TalkBack support)
        String description = String.format(
                bingoImage.getContext().getString(R.string.bingoAchievedDescription),
                animator.cardInfo.getBingoNum()
        );
        bingoImage.announceForAccessibility(description);
        VibrateUtil.Companion.vibrate(bingoImage.getContext(), 5, 0L, 0);
        animator.handler.postDelayed(() -> showStampEarned(animator, bingoImage, isStamp), 2000L);
    }

    public static final void showStampEarned(BingoAnimator animator, ImageView bingoImage, boolean isStamp) {
        animator.fadeOut(bingoImage);
        // The bingo image fades out whether or not a stamp follows.
        if (isStamp) {
            ImageView stampImage = animator.binding.bingoCurrentBingoCard.stampImage;
            animator.fadeIn(stampImage);
            String stampDesc = stampImage.getContext().getString(R.string.stampEarnedDescription);
            stampImage.announceForAccessibility(stampDesc);

            VibrateUtil.Companion.vibrate(stampImage.getContext(), 5, 0L, 0);
            animator.handler.postDelayed(() -> fadeOutStampImage(animator, stampImage), 2000L);
        }

    }

    public static final void fadeOutStampImage(BingoAnimator animator, ImageView stampImage) {
        animator.fadeOut(stampImage);
    }

    public static final void showReachAchievement(BingoAnimator animator) {
        // This reuses the bingo image view and sets no drawable here, so it shows whatever image
        // the view already holds.
        ImageView reachImage = animator.binding.bingoCurrentBingoCard.bingoImage;
        animator.fadeIn(reachImage);
        reachImage.announceForAccessibility(reachImage.getContext().getString(R.string.bingoReachedDescription));
        VibrateUtil.Companion.vibrate(reachImage.getContext(), 5, 0L, 0);
        animator.handler.postDelayed(() -> fadeOutReachImage(animator, reachImage), 2000L);
    }

    public static final void fadeOutReachImage(BingoAnimator animator, ImageView reachImage) {
        animator.fadeOut(reachImage);
    }

    /**
     * Returns a list of square indices for a given line (either vertical, horizontal, or diagonal).
     * @param lineId The line ID (1-10).
     * @return A list of square indices for the specified line.
     */
    public final List<Integer> getLineSquareIndices(int lineId) {
        // The card is a 4x4 grid whose children are numbered 0 to 15 row by row. Line IDs 1 to 4
        // are rows, 5 to 8 are columns, 9 is the top-left to bottom-right diagonal and 10 is the
        // other diagonal. Any other ID yields an empty, immutable list, so callers skip it without
        // error.
        List<Integer> indices = new ArrayList<>(4);
        if (1 <= lineId && lineId < 5) {
            for (int index = 0; index <= 3; index++) {
                // Row: lineId 2 gives 4, 5, 6, 7.
                indices.add((lineId - 1) * 4 + index);
            }
            return indices;
        } else if (5 <= lineId && lineId < 9) {
            for (int index = 0; index <= 3; index++) {
                // Column: lineId 6 gives 1, 5, 9, 13.
                indices.add(lineId - 5 + index * 4);
            }
            return indices;
        } else if (lineId == 9) {
            for (int index = 0; index <= 3; index++) {
                // Main diagonal: 0, 5, 10, 15.
                indices.add(index * 5);
            }
            return indices;
        } else if (lineId == 10) {
            for (int index = 0; index <= 3; index++) {
                // Anti-diagonal: 3, 6, 9, 12.
                indices.add(index * 3 + 3);
            }
            return indices;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Determines the next bingo directions that have not been shown to the user yet.
     * Checks stored bingo directions in shared preferences and updates the set of hasShownDirections for new bingo directions.
     *
     * @return A list of bingo line numbers that are new and have not been shown to the user.
     */
    public final List<Integer> getNotShownBingoDirection() {
        String bingoCardId = this.cardInfo.getBingoCardId();
        int currentMaxBingoNum = this.getCurrentMaxBingoNum();
        List<Integer> newBingoLineNumbers = this.cardInfo.getBingoLineNumbers();
        int newBingoNum = this.cardInfo.getBingoNum();

        Logger2.log("getNotShownBingoDirection: bingoCardId = " + bingoCardId + ", currentMaxBingoNum = " + currentMaxBingoNum + ", newBingoLineNumbers = " + newBingoLineNumbers);

        // Only a bingo count higher than any already recorded for this card is reported. A repeat
        // or lower count returns an empty list and writes nothing.
        if (newBingoNum <= currentMaxBingoNum) {
            return Collections.emptyList();
        } else {
            String newDirectionValue = "BINGO_" + newBingoNum + '_' + bingoCardId;
            SharedPreferences preferences = VmApp.getInstance().getPrefs();
            Set<String> storedDirections = preferences.getStringSet("hasShownDirections", new LinkedHashSet<>());
            // The stored set is copied before adding, because SharedPreferences requires that the
            // set returned by getStringSet is not modified.
            Set<String> currentDirections = storedDirections != null
                    ? new LinkedHashSet<>(storedDirections)
                    : new LinkedHashSet<>();
            currentDirections.add(newDirectionValue);
            // The bingo and reach records share this one key, so every writer must start from the
            // current set or it drops the other kind. apply() persists asynchronously.
            preferences.edit().putStringSet("hasShownDirections", currentDirections).apply();
            Logger2.log("getNotShownBingoDirection: Added new direction value = " + newDirectionValue);
            return newBingoLineNumbers;
        }
    }

    /**
     * Retrieves the maximum bingo direction value from shared preferences for the current bingo card.
     *
     * @return The maximum bingo direction value or 0 if no valid value is found.
     */
    public final int getCurrentMaxBingoNum() {

        String bingoCardId = this.cardInfo.getBingoCardId();
        SharedPreferences preferences = VmApp.getInstance().getPrefs();
        // A null default separates "nothing stored yet" from a stored set with no entry for this
        // card; both return 0.
        Set<String> bingoDirections = preferences.getStringSet("hasShownDirections", null);

        if (bingoDirections == null) {
            return 0;
        } else {
            List<String> matchingDirections = new ArrayList<>();

            for (String it : bingoDirections) {
                // Bingo entries have the form "BINGO_<count>_<cardId>", so index 1 of the split is
                // the count even when the card ID itself contains underscores.
                if (it.startsWith("BINGO_") && it.endsWith("_" + bingoCardId)) {
                    matchingDirections.add(it);
                }
            }

            Integer maxValue = null;
            Iterator<String> iterator = matchingDirections.iterator();
            if (iterator.hasNext()) {
                String matchingDirection = iterator.next();
                Integer parsedInt = parseIntOrNull(matchingDirection.split("_", -1)[1]);
                // A count that does not parse is treated as 0 rather than aborting the scan. For
                // example, "BINGO_3_x" and "BINGO_5_x" for card "x" give 5.
                maxValue = parsedInt != null ? parsedInt : 0;

                while (iterator.hasNext()) {
                    String direction = iterator.next();
                    Integer tempNumber = parseIntOrNull(direction.split("_", -1)[1]);
                    int directionNum = tempNumber != null ? tempNumber : 0;
                    if (maxValue < directionNum) {
                        maxValue = directionNum;
                    }
                }
            }

            return maxValue != null ? maxValue : 0;
        }
    }

    /**
     * Determines which line IDs should be shown for reach that have not been displayed to the user yet.
     * It checks stored reach directions, updates shared preferences with newly shown lines,
     * and returns a list of line IDs that still need to be shown.
     *
     * @return A list of line IDs not yet shown to the user for reach.
     */
    public final List<Integer> getNotShownReachDirection() {
        String bingoCardId = this.cardInfo.getBingoCardId();
        SharedPreferences preferences = VmApp.getInstance().getPrefs();

        // Reach entries have the form "REACH_<lineId>_<cardId>". The prefix and the card suffix
        // are stripped and the rest is parsed. Entries that do not parse are ignored.
        Set<String> newReachDirections = preferences.getStringSet("hasShownDirections", Collections.emptySet());
        if (newReachDirections == null)
            newReachDirections = Collections.emptySet();

        // Extract the line IDs that have already been shown for the current bingo card.
        List<String> shownLines = new ArrayList<>();
        for (String it : newReachDirections) {
            if (it.startsWith("REACH_") && it.endsWith("_" + bingoCardId)) {
                shownLines.add(it);
            }
        }

        List<Integer> parsedLineIds = new ArrayList<>();
        String suffix = "_" + bingoCardId;
        for (String it : shownLines) {
            // The startsWith check is always true at this point, because shownLines was filtered
            // on the same prefix.
            String stripped = it.startsWith("REACH_") ? it.substring("REACH_".length()) : it;
            if (stripped.endsWith(suffix)) {
                stripped = stripped.substring(0, stripped.length() - suffix.length());
            }
            Integer lineId = parseIntOrNull(stripped);
            if (lineId != null) {
                parsedLineIds.add(lineId);
            }
        }

        Set<Integer> shownLineIds = new LinkedHashSet<>(parsedLineIds);
        Logger2.log("getNotShownReachDirection: bingoCardId = " + bingoCardId + ", shownLineIds = " + shownLineIds);

        // Lines already announced for this card lose their reach mark on every call, so they stay
        // unmarked when the card is redrawn.
        Iterator<Integer> iterator = shownLineIds.iterator();
        while (iterator.hasNext()) {
            int lineId = ((Number) iterator.next()).intValue();
            List<Integer> squareIndices = getLineSquareIndices(lineId);
            Iterator<Integer> squareIter = squareIndices.iterator();
            while (squareIter.hasNext()) {
                int squareIndex = ((Number) squareIter.next()).intValue();
                View squareView = gridLayout.getChildAt(squareIndex);
                BingoSquareView squareViewInstance = squareView instanceof BingoSquareView ? (BingoSquareView) squareView : null;
                if (squareViewInstance != null) {
                    squareViewInstance.hideReachMark(); // Hide the reach mark icon
                }
            }
        }



        // Retrieve all reach line IDs from the card info and filter out the lines that have already been shown.
        List<Integer> allReachLineIds = this.cardInfo.getReachLineNumbers();
        List<Integer> notShownLineIds = new ArrayList<>();
        for (Integer reachLineId : allReachLineIds) {
            // Here the result keeps the order and any duplicates of getReachLineNumbers. The
            // stored keys below are deduplicated by the set.
            if (!shownLineIds.contains(reachLineId)) {
                notShownLineIds.add(reachLineId);
            }
        }

        Logger2.log("getNotShownReachDirection: allReachLineIds = " + allReachLineIds + ", notShownLineIds = " + notShownLineIds);

        // Add newly shown reach line IDs to the set of hasShownDirections.
        Set<String> mutableReachDirections = new LinkedHashSet<>(newReachDirections);
        Iterator<Integer> reachWalker = notShownLineIds.iterator();
        while (reachWalker.hasNext()) {
            int newReachLineId = ((Number) reachWalker.next()).intValue();
            String reachKey = "REACH_" + newReachLineId + '_' + bingoCardId;
            mutableReachDirections.add(reachKey);
            Logger2.log("getNotShownReachDirection: Added new reach direction key = " + reachKey);
        }

        // The set is written back even when no line is new. The returned lines count as shown from
        // this point, before any animation has run.
        preferences.edit().putStringSet("hasShownDirections", mutableReachDirections).apply();

        return notShownLineIds;
    }

    /**
     * Checks whether the 100-direction was previously shown and stores the current challenge count if needed.
     *
     * @param teamId The team ID associated with the challenge.
     * @param challengeCount The challenge count to compare against the stored one.
     * @return True if the 100-direction was already shown, false otherwise.
     */
    public final boolean checkHundredDirectionShown(String teamId, int challengeCount) {
        SharedPreferences preferences = VmApp.getInstance().getPrefs();
        String newDirectionStr = preferences.getString("HUNDRED_DIRECTION", "");
        int shownChallengeCountInt = 0;
        String shownChallengeTeamId = null;

        // Parse the stored challenge count and team ID ("teamId_count").
        if (newDirectionStr != null) {
            // The stored value has the form "teamId_count". Index 1 is the count, and it stays 0
            // when missing or not numeric.
            String[] challengeDetails = newDirectionStr.split("_", -1);
            String countStr = challengeDetails.length > 1 ? challengeDetails[1] : null;
            Integer parsedCount = countStr != null ? parseIntOrNull(countStr) : null;
            if (parsedCount != null) {
                shownChallengeCountInt = parsedCount;
            }
        }

        if (newDirectionStr != null) {
            String[] challengeDetails = newDirectionStr.split("_", -1);
            shownChallengeTeamId = challengeDetails.length > 0 ? challengeDetails[0] : null;
        }

        Logger2.log("isShownHundredDirection: teamId = " + teamId + ", challengeCount = " + challengeCount + ", shownChallengeCountInt = " + shownChallengeCountInt + ", shownChallengeTeamId = " + shownChallengeTeamId);

        // Determine if the 100-direction should be shown based on the stored values.
        boolean isShownHundredDirection = Objects.equals(teamId, shownChallengeTeamId) && shownChallengeCountInt >= challengeCount;
        if (!isShownHundredDirection) {
            preferences.edit().putString("HUNDRED_DIRECTION", teamId + '_' + challengeCount).apply();
        }

        return isShownHundredDirection;
    }

    /**
     * Shows the reach marks again on the squares of the given lines.
     * @param lineIds A list containing the line IDs of the reach lines.
     */
    public final void resetLineSquares(List<Integer> lineIds) {
        // Iterate through the line IDs and reset the icons.
        for (int lineId : lineIds) {
            for (int squareIndex : getLineSquareIndices(lineId)) {
                View child = gridLayout.getChildAt(squareIndex);
                BingoSquareView bingoSquareView = child instanceof BingoSquareView ? (BingoSquareView) child : null;
                if (bingoSquareView != null) {
                    // This restores the reach marks hidden by animateReach or
                    // getNotShownReachDirection for the given lines.
                    bingoSquareView.showReachMark(); // Reset the icons for reach lines.
                }
            }
        }
    }

    /**
     * The bingo direction is shown once the card has at least two bingos
     * while fewer than two have been shown so far.
     */
    public final boolean shouldShowBingoDirection() {
        // True only while fewer than two bingos have been recorded as shown for this card and the
        // card now has at least two.
        boolean isFirstTenBingo = getCurrentMaxBingoNum() < 2;
        boolean gteTwoBingo = cardInfo.getBingoNum() >= 2;

        return gteTwoBingo && isFirstTenBingo;
    }

    /**
     * Parses a decimal integer, returning null if the text is not a valid integer.
     */
    private static Integer parseIntOrNull(String text) {
        try {
            // Accepts an optional sign and decimal digits. Empty text, other characters and values
            // outside the int range all give null.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
