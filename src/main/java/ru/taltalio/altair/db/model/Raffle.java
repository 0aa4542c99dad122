/*
 * Holds one raffle's state, built from a JSON object either by fromJson, which goes through the
 * setters, or by the JSONObject constructor, which assigns the fields directly; both read the same
 * keys with the same defaults. The fields are public, so callers may read and write them without
 * the accessors. addMember and minusMember change the bid counters and isMyBid in place. Because
 * equals and hashCode cover every field, a Raffle changed this way stops equalling an earlier copy
 * and may hash differently, which matters if it is kept in a hash-based collection.
 */
package ru.taltalio.altair.db.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Модель розыгрыша, разбираемая из JSON.
 */
public class Raffle implements Serializable {
    /**
     * Defaults to -1 when the parsed JSON has no raffleId; Shops also sets -1 on the placeholder
     * raffle it creates when the shop JSON has no raffle.
     */
    public long raffleId;
    public String description;
    public boolean forAll;
    public boolean forSubscribers;
    public long endTime;
    public int countProductBids;
    public int countRaffleBids;
    public boolean isMyBid;
    public int maxWinners;
    public int maxPrice;
    /**
     * An int counter rather than a flag: addMember lowers it by one and minusMember raises it by
     * one, so it goes below zero if addMember runs more often than minusMember.
     */
    public int hasUserRaffleBids;

    public Raffle() {
    }


    /**
     * hasUserRaffleBids is not a parameter, so it stays 0 here until sethasUserRaffleBids or a
     * direct assignment sets it.
     */
    public Raffle(long raffleId, String description, boolean forAll, boolean forSubscribers,
                  long endTime, int countProductBids, int countRaffleBids, boolean isMyBid,
                  int maxWinners, int maxPrice) {
        this.raffleId = raffleId;
        this.description = description;
        this.forAll = forAll;
        this.forSubscribers = forSubscribers;
        this.endTime = endTime;
        this.countProductBids = countProductBids;
        this.countRaffleBids = countRaffleBids;
        this.isMyBid = isMyBid;
        this.maxWinners = maxWinners;
        this.maxPrice = maxPrice;
    }

    /**
     * Absent keys fall back to raffleId -1, description null, false for the booleans and 0 for the
     * rest; org.json's opt methods also return that default when a value exists but cannot be
     * converted, so a badly typed field does not throw here.
     */
    public static Raffle fromJson(JSONObject object) {
        long raffleId = object.optLong("raffleId", -1);
        String description = object.optString("description", null);
        boolean forAll = object.optBoolean("forAll", false);
        boolean forSubscribers = object.optBoolean("forSubscribers", false);
        long endTime = object.optLong("endTime", 0l);
        int countProductBids = object.optInt("countProductBids", 0);
        int countRaffleBids = object.optInt("countRaffleBids", 0);
        boolean isMyBid = object.optBoolean("isMyBid", false);
        int maxWinners = object.optInt("maxWinners", 0);
        int maxPrice = object.optInt("maxPrice", 0);
        int hasUserRaffleBids = object.optInt("hasUserRaffleBids", 0);

        Raffle raffle = new Raffle();
        raffle.setRaffleId(raffleId);
        raffle.setDescription(description);
        raffle.setForAll(forAll);
        raffle.setForSubscribers(forSubscribers);
        raffle.setEndTime(endTime);
        raffle.setCountProductBids(countProductBids);
        raffle.setCountRaffleBids(countRaffleBids);
        raffle.setIsMyBid(isMyBid);
        raffle.setMaxWinners(maxWinners);
        raffle.setMaxPrice(maxPrice);
        raffle.sethasUserRaffleBids(hasUserRaffleBids);

        return raffle;
    }


    /**
     * Same keys and defaults as fromJson, assigned straight to the fields; Shops.parseObject
     * builds its raffle this way.
     */
    public Raffle(JSONObject object) {
        this.raffleId = object.optLong("raffleId", -1);
        this.description = object.optString("description", null);
        this.forAll = object.optBoolean("forAll", false);
        this.forSubscribers = object.optBoolean("forSubscribers", false);
        this.endTime = object.optLong("endTime", 0l);
        this.countProductBids = object.optInt("countProductBids", 0);
        this.countRaffleBids = object.optInt("countRaffleBids", 0);
        this.isMyBid = object.optBoolean("isMyBid", false);
        this.maxWinners = object.optInt("maxWinners", 0);
        this.maxPrice = object.optInt("maxPrice", 0);
        this.hasUserRaffleBids = object.optInt("hasUserRaffleBids", 0);
    }

    /**
     * Always adds one to countProductBids and, only when isSubscrebed is false, one to
     * countRaffleBids. Example: countProductBids 5, countRaffleBids 3 and hasUserRaffleBids 2
     * become 6, 4 and 1 for false, and 6, 3 and 1 for true.
     */
    public void addMember(boolean isSubscrebed) {
        countProductBids++;
        if (!isSubscrebed) {
            countRaffleBids++;
        }
        hasUserRaffleBids--;
        isMyBid = true;
    }

    /**
     * Lowers countProductBids and raises hasUserRaffleBids by one each and clears isMyBid;
     * countRaffleBids is not touched, so after addMember(false) then minusMember() it stays one
     * higher than before.
     */
    public void minusMember() {
        countProductBids--;
        hasUserRaffleBids++;
        isMyBid = false;
    }

    public long getRaffleId() {
        return raffleId;
    }

    public void setRaffleId(long raffleId) {
        this.raffleId = raffleId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isForAll() {
        return forAll;
    }

    public void setForAll(boolean forAll) {
        this.forAll = forAll;
    }

    public boolean isForSubscribers() {
        return forSubscribers;
    }

    public void setForSubscribers(boolean forSubscribers) {
        this.forSubscribers = forSubscribers;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getCountProductBids() {
        return countProductBids;
    }

    public void setCountProductBids(int countProductBids) {
        this.countProductBids = countProductBids;
    }

    public int getCountRaffleBids() {
        return countRaffleBids;
    }

    public void setCountRaffleBids(int countRaffleBids) {
        this.countRaffleBids = countRaffleBids;
    }

    public boolean isMyBid() {
        return isMyBid;
    }

    public void setIsMyBid(boolean isMyBid) {
        this.isMyBid = isMyBid;
    }

    public int getMaxWinners() {
        return maxWinners;
    }

    public void setMaxWinners(int maxWinners) {
        this.maxWinners = maxWinners;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public int gethasUserRaffleBids() {
        return hasUserRaffleBids;
    }

    public void sethasUserRaffleBids(int hasUserRaffleBids) {
        this.hasUserRaffleBids = hasUserRaffleBids;
    }


    /**
     * Lists every field in declaration order; description is shown in single quotes and prints as
     * null when unset.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Raffle{");
        sb.append("raffleId=").append(raffleId);
        sb.append(", description='").append(description).append('\'');
        sb.append(", forAll=").append(forAll);
        sb.append(", forSubscribers=").append(forSubscribers);
        sb.append(", endTime=").append(endTime);
        sb.append(", countProductBids=").append(countProductBids);
        sb.append(", countRaffleBids=").append(countRaffleBids);
        sb.append(", isMyBid=").append(isMyBid);
        sb.append(", maxWinners=").append(maxWinners);
        sb.append(", maxPrice=").append(maxPrice);
        sb.append(", hasUserRaffleBids=").append(hasUserRaffleBids);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Starts false and becomes true only for the same reference or when every field matches,
        // so a null or non-Raffle argument yields false.
        boolean isEqual = false;
        if (this == o) {
            isEqual = true;
        } else if (o instanceof Raffle) {
            Raffle raffle = (Raffle) o;
            if (raffleId == raffle.raffleId) {
                if (forAll == raffle.forAll) {
                    if (forSubscribers == raffle.forSubscribers) {
                        if (endTime == raffle.endTime) {
                            if (countProductBids == raffle.countProductBids) {
                                if (countRaffleBids == raffle.countRaffleBids) {
                                    if (isMyBid == raffle.isMyBid) {
                                        if (maxWinners == raffle.maxWinners) {
                                            if (maxPrice == raffle.maxPrice) {
                                                if (hasUserRaffleBids == raffle.hasUserRaffleBids) {
                                                    // Checked last and null-safely: two null
                                                    // descriptions count as equal, while a null and a
                                                    // non-null one do not.
                                                    isEqual = description == null
                                                            ? raffle.description == null
                                                            : description.equals(raffle.description);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by xoring its high and low halves, the same fold used
        // for endTime below; e.g. raffleId 4294967297 (high half 1, low half 1) folds to 0. Every
        // field compared in equals is mixed in with multiplier 31, so equal raffles get equal
        // hashes.
        int result = (int) (raffleId ^ (raffleId >>> 32));
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (forAll ? 1 : 0);
        result = 31 * result + (forSubscribers ? 1 : 0);
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + countProductBids;
        result = 31 * result + countRaffleBids;
        result = 31 * result + (isMyBid ? 1 : 0);
        result = 31 * result + maxWinners;
        result = 31 * result + maxPrice;
        result = 31 * result + hasUserRaffleBids;
        return result;
    }
}
