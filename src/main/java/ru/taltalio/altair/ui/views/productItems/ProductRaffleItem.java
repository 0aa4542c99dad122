/*
 * Shows a product's raffle block: how many people want the item, a countdown to its end, and two
 * buttons whose labels depend on whether the user has already bid. loadData seeds the countdown in
 * seconds and starts a Handler loop on the main thread that decrements, redraws and reposts itself
 * each second. When the count drops below zero, the loop stops and the whole block is hidden.
 * invalidateData refreshes the texts without touching the timer. changeTime replaces the remaining
 * seconds, and the running loop picks up the new value on its next tick.
 */
package ru.taltalio.altair.ui.views.productItems;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.Raffle;
import ru.taltalio.altair.ui.utils.TextDisplayUtils;

public class ProductRaffleItem {

    private Button btGoToRaffle;
    private Button btRemainBids;
    private TextView tvWantWin;
    private TextView tvTime;
    private int count;
    private long seconds;
    private int bidsRemaining;
    private View parent;
    private Handler handler = new Handler();
    /**
     * Decrements before drawing, then reschedules itself every 1000 ms until stopTimer removes it
     * or the countdown goes negative.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            seconds--;
            timeCodeTick();
            if (seconds >= 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public ProductRaffleItem(View inf) {
        parent = inf;
        tvWantWin = (TextView) inf.findViewById(R.id.tvPiActionCount);
        tvTime = (TextView) inf.findViewById(R.id.tvPiActionTimeRemaining);
        btRemainBids = (Button) inf.findViewById(R.id.btPiActionOrder);
        btGoToRaffle = (Button) inf.findViewById(R.id.btPiActionWin);
    }

    public void loadData(Raffle pRaff) {
        // getEndTime is taken as a count of seconds left; timeCodeTick multiplies it by 1000
        // before formatting.
        seconds = pRaff.getEndTime();
        // startTimer runs the runnable directly, so the first value drawn is already one less: an
        // end time of 3 shows 2, 1, 0, then -1, at which point the block is hidden.
        startTimer();
        tvWantWin.setText(getWantWinString(pRaff.getCountProductBids()));
        bidsRemaining = pRaff.gethasUserRaffleBids();
        if (pRaff.isMyBid) {
            btGoToRaffle.setText("Отказаться");
            btRemainBids.setText("Вы участвуете");
        } else {
            String data = getBidsRemainString(bidsRemaining);
            btRemainBids.setText(data);
            btGoToRaffle.setText("Хочу выиграть");
        }

    }

    public void clearData() {
        stopTimer();
        seconds = 0;
        tvWantWin.setText("");
        btGoToRaffle.setText("0 участников");
        btRemainBids.setText("Хочу выиграть");
        // In this class only setVisibility can show the block again.
        parent.setVisibility(View.GONE);
    }

    public void invalidateData(Raffle pRaff) {
        tvWantWin.setText(getWantWinString(pRaff.getCountProductBids()));
        bidsRemaining = pRaff.gethasUserRaffleBids();
        if (pRaff.isMyBid) {
            btGoToRaffle.setText("Отказаться");
            btRemainBids.setText("Вы участвуете");
        } else {
            String data = getBidsRemainString(bidsRemaining);
            btRemainBids.setText(data);
            btGoToRaffle.setText("Хочу выиграть");
        }

    }

    public static String getWantWinString(int count) {

        // The word form follows the count. 1, 5 to 21, and any number not ending in 2, 3 or 4 take
        // the first form, while 2 to 4 and 22, 23, 24, 32 and so on take the second. For example,
        // 23 gives 23 followed by the second form.
        if (count == 1 || (count > 4 && count <= 21)) {
            return count + " человек";
        } else if (count % 10 == 2 || count % 10 == 3 || count % 10 == 4) {
            return count + " человека";
        } else {
            return count + " человек";
        }

    }

    public static String getBidsRemainString(int countBids) {
        String data;
        // Counts are matched by explicit ranges up to 61; anything outside them, such as 30, 60 or
        // a negative number, falls to the last, generic label.
        if (countBids == 1) {
            data = "Осталась одна заявка";
        } else if (countBids == 0) {
            data = "Заявок не осталось";
        } else if (countBids > 1 && countBids < 5) {
            data = "Осталось " + countBids + " заявки";
        } else if (countBids > 4 && countBids < 21) {
            data = "Осталось " + countBids + " заявок";
        } else if (countBids == 21 || countBids == 31 || countBids == 41 || countBids == 51 || countBids == 61) {
            data = "Осталась " + countBids + " заявка";
        } else if (countBids > 21 && countBids < 25 || countBids > 31 && countBids < 35 || countBids > 41 && countBids < 45 || countBids > 51 && countBids < 55) {
            data = "Осталось " + countBids + " заявки";
        } else if (countBids > 24 && countBids < 30 || countBids > 34 && countBids < 40 || countBids > 44 && countBids < 50 || countBids > 54 && countBids < 60) {
            data = "Осталось " + countBids + " заявок";
        } else {
            data = "Осталось заявок: " + countBids;
        }
        return data;
    }

    public int getBidsRemaining() {
        return bidsRemaining;
    }

    public long getTimeRemining() {
        return seconds;
    }

    public void setVisibility(int visibility) {
        parent.setVisibility(visibility);
    }

    public void changeTime(long time) {
        seconds = time;
    }

    public void startTimer() {
        runnable.run();
    }

    public void stopTimer() {
        handler.removeCallbacks(runnable);
    }

    private void timeCodeTick() {
        tvTime.setText(TextDisplayUtils.getRaffleTimeToString(seconds * 1000));

        if (seconds < 0) {
            stopTimer();
            parent.setVisibility(View.GONE);
        }

    }


}
