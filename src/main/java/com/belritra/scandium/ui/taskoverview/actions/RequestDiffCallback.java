/*
 * Tells DiffUtil how two snapshots of deferred requests differ so the list adapter animates only
 * changed rows. Items match by id, and a matched pair counts as unchanged only when state,
 * last-failure time, retry count and last state-change time all agree.
 */
package com.belritra.scandium.ui.taskoverview.actions;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

import com.belritra.scandium.net.deferred.DeferredRequest;

import java.util.Date;
import java.util.List;

public class RequestDiffCallback extends DiffUtil.Callback {

    private final List<DeferredRequest> oldList;
    private final List<DeferredRequest> newList;

    public RequestDiffCallback(List<DeferredRequest> oldList, List<DeferredRequest> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Compares ids with equals, so every item needs a non-null id.
        return oldList.get(oldItemPosition).getId().equals(newList.get(newItemPosition).getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        DeferredRequest oldItem = oldList.get(oldItemPosition);
        DeferredRequest newItem = newList.get(newItemPosition);

        return oldItem.getState() == newItem.getState()
                && !lastFailDiffers(oldItem.getLastFail(), newItem.getLastFail())
                && oldItem.getRetries().equals(newItem.getRetries())
                && datesEqual(oldItem.getLastStateChangedAt(), newItem.getLastStateChangedAt());
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // Every changed item gets a non-null, empty Bundle as its payload, which DiffUtil forwards
        // with the adapter's change notification.
        return new Bundle();
    }

    /**
     * True when exactly one side is null. With both present only the failedAt dates count: both
     * null means no difference, one null means a difference, otherwise unequal instants differ;
     * two failures at the same millisecond give false.
     */
    private boolean lastFailDiffers(DeferredRequest.LastFail lastFail1, DeferredRequest.LastFail lastFail2) {
        if (lastFail1 == null && lastFail2 == null) {
            return false;
        } else if (lastFail1 != null && lastFail2 != null) {
            Date date1 = lastFail1.getFailedAt();
            Date date2 = lastFail2.getFailedAt();

            return (date1 != null || date2 != null) &&
                    (date1 == null || date2 == null || !datesEqual(date1, date2));

        } else {
            return true;
        }
    }

    private boolean datesEqual(Date date1, Date date2) {
        // Neither before nor after means both dates hold the same millisecond value; both
        // arguments must be non-null.
        return !date1.after(date2) && !date1.before(date2);
    }

}
