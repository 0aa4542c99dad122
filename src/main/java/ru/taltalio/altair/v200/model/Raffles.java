package ru.taltalio.altair.v200.model;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide countdowns of the shops' raffles. Each raffle keeps its end (taken from the
 * seconds remaining it was added with) and the four text views showing days, hours, minutes and
 * seconds left; the views are refreshed once a second while any raffle is still running.
 */
public class Raffles {

    private static Raffles mInstance;

    private final Map<Long, RaffleTimer> mRaffles = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            boolean running = false;
            for (RaffleTimer timer : mRaffles.values()) {
                show(timer);
                running |= timer.secondsLeft() > 0;
            }
            if (running)
                mHandler.postDelayed(this, 1000);
        }
    };

    private Raffles() {
    }

    public static Raffles getInstance() {
        if (mInstance == null)
            mInstance = new Raffles();
        return mInstance;
    }

    /**
     * Starts (or restarts) the countdown of a raffle that ends in endTime seconds, shown in the
     * given views.
     */
    public void add(long raffleId, long endTime, TextView days, TextView hours, TextView minutes, TextView seconds) {
        RaffleTimer timer = new RaffleTimer(SystemClock.elapsedRealtime() + endTime * 1000);
        release(days);
        timer.setViews(days, hours, minutes, seconds);
        mRaffles.put(raffleId, timer);
        show(timer);
        // One tick chain: a pending tick is replaced rather than trusted to still be queued.
        if (timer.secondsLeft() > 0) {
            mHandler.removeCallbacks(mTick);
            mHandler.postDelayed(mTick, 1000);
        }
    }

    /**
     * Shows an added raffle's countdown in other views (a recycled row); an unknown raffle is
     * left alone.
     */
    public void update(long raffleId, TextView days, TextView hours, TextView minutes, TextView seconds) {
        RaffleTimer timer = mRaffles.get(raffleId);
        if (timer == null)
            return;
        release(days);
        timer.setViews(days, hours, minutes, seconds);
        show(timer);
    }

    private void release(TextView days) {
        for (RaffleTimer other : mRaffles.values())
            if (other.days == days)
                other.setViews(null, null, null, null);
    }

    private void show(RaffleTimer timer) {
        if (timer.days == null)
            return;
        long diff = timer.secondsLeft();
        long day = TimeUnit.SECONDS.toDays(diff);
        diff -= TimeUnit.DAYS.toSeconds(day);
        long hour = TimeUnit.SECONDS.toHours(diff);
        diff -= TimeUnit.HOURS.toSeconds(hour);
        long mins = TimeUnit.SECONDS.toMinutes(diff);
        diff -= TimeUnit.MINUTES.toSeconds(mins);
        timer.days.setText("" + day);
        timer.hours.setText("" + hour);
        timer.minutes.setText("" + mins);
        timer.seconds.setText("" + diff);
    }

    private static class RaffleTimer {
        final long endAt;
        TextView days;
        TextView hours;
        TextView minutes;
        TextView seconds;

        RaffleTimer(long endAt) {
            this.endAt = endAt;
        }

        void setViews(TextView days, TextView hours, TextView minutes, TextView seconds) {
            this.days = days;
            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
        }

        long secondsLeft() {
            return Math.max(0, (endAt - SystemClock.elapsedRealtime()) / 1000);
        }
    }
}
