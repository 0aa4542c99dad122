/*
 * Keeps one process-wide list of raffle ids with end times, created lazily by getInstance.
 */
package ru.taltalio.altair.db.model;

import java.util.ArrayList;

public class TimersRaffle {

    private ArrayList<RaffleItem> raffles = new ArrayList<RaffleItem>();

    private static TimersRaffle instance;

    private TimersRaffle() {
    }

    public static TimersRaffle getInstance() {
        if (instance == null) {
            instance = new TimersRaffle();
        }
        return instance;
    }

    /**
     * Appends without checking the id, so the same id can appear more than once.
     */
    public void addRaffle(int id, int endTime) {
        raffles.add(new RaffleItem(id, endTime));
    }

    public void updateRaffle(int id, int endTime) {
        RaffleItem raffleItem = new RaffleItem(id, endTime);
        // RaffleItem has no equals(), so look the old entry up by id
        int index = -1;
        for (int i = 0; i < raffles.size(); i++) {
            if (raffles.get(i).id == id) {
                index = i;
                break;
            }
        }
        // Only the first match is removed, and the new item is appended at the end; e.g. ids [1,
        // 2, 3] updated for 2 become [1, 3, 2], and an unknown id is simply added.
        if (index != -1) {
            raffles.remove(index);
        }
        raffles.add(raffleItem);
    }
}
