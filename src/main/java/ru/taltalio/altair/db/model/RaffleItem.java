/*
 * Plain pair of a raffle id and an int end time, listed by TimersRaffle.
 */
package ru.taltalio.altair.db.model;

public class RaffleItem {
    public int id;
    public int endTime;

    public RaffleItem() {}

    public RaffleItem(int id, int endTime) {
        this.id = id;
        this.endTime = endTime;
    }
}
