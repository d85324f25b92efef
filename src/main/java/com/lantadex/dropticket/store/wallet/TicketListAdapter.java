/*
 * Lists tickets for the wallet screen and forwards row actions to a TicketActionListener.
 * setTickets replaces the ticket list, while removeTicket, updateTicket and insertSorted edit it
 * in place, and each one refreshes the list. getView reuses TicketItemView rows and stores the
 * current position in the row tag for click handlers to read later. It also keeps the last status
 * seen for each ticket identifier, so it can flag tickets whose status has returned to 0.
 */
package com.lantadex.dropticket.store.wallet;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lantadex.dropticket.collectionview.ItemHeaderView;
import com.lantadex.dropticket.collectionview.views.TicketItemView;
import com.lantadex.dtmodule.DTTicketDataView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TicketListAdapter extends BaseAdapter {

    interface TicketActionListener {

        void onTicketClicked(final DTTicketDataView dataView);
        void onPrimaryAction(int position);
        void onSecondaryAction(int position);
        void onHeaderIndexChanged(int index, DTTicketDataView currentDataView);
    }

    private List tickets = new ArrayList();
    private TicketActionListener listener;

    /**
     * Maps a ticket identifier to the status it had when last bound. Entries are only ever added
     * or overwritten here, so they carry over across list replacements.
     */
    private final HashMap statusById = new HashMap();

    public TicketListAdapter() {

    }

    @Override
    public int getCount() {
        return tickets == null ? 0 : tickets.size();
    }

    @Override
    public DTTicketDataView getItem(int position) {
        return tickets != null ? (DTTicketDataView) tickets.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setListener(TicketActionListener listener) {
        this.listener = listener;
    }

    /**
     * Removes only the first ticket whose identifier and hasChildren flag both match, so entries
     * that share an identifier but differ in that flag are told apart. The list is refreshed even
     * when nothing matched.
     */
    public void removeTicket(final DTTicketDataView dTTicket) {
        if (dTTicket != null && getCount() > 0) {
            for (int i = 0; i < tickets.size(); i++) {
                DTTicketDataView ticket = (DTTicketDataView) tickets.get(i);
                if (ticket.getIdentifier().equals(dTTicket.getIdentifier()) && ticket.hasChildren() == dTTicket.hasChildren()) {
                    tickets.remove(i);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the first entry with the same identifier at its own position. A ticket not in the
     * list is not added; false tells so.
     */
    public boolean updateTicket(final DTTicketDataView dTTicket) {
        if (dTTicket != null && tickets != null) {
            int position = 0;
            for (Object obj : tickets) {
                DTTicketDataView tckt = (DTTicketDataView) obj;
                if (tckt.getIdentifier().equals(dTTicket.getIdentifier())) {
                    tickets.remove(position);
                    tickets.add(position, dTTicket);
                    notifyDataSetChanged();
                    return true;
                }
                position++;
            }
        }
        notifyDataSetChanged();
        return false;
    }

    /**
     * Expects the list ordered by getTime from largest to smallest. It inserts before the first
     * ticket with a smaller time, or replaces in place a ticket with the same identifier met
     * before that point. For example, with times 50, 30, 10, a new ticket at 40 passes 50, stops
     * at 30 and goes to index 1. A ticket at 30 goes after the existing 30, since an equal time
     * does not stop the walk.
     */
    public void insertSorted(final DTTicketDataView dTTicket) {
        if (dTTicket != null) {
            int position = 0;
            for (Object obj : tickets) {
                DTTicketDataView tckt = (DTTicketDataView) obj;
                if (tckt.getIdentifier().equals(dTTicket.getIdentifier())) {
                    tickets.remove(position);
                    tickets.add(position, dTTicket);
                    notifyDataSetChanged();
                    return;
                }
                else if (dTTicket.getTime() > tckt.getTime()) {
                    break;
                }
                position++;
            }
            // Reached after a break or at the end of the list, so a ticket older than all others
            // is appended.
            tickets.add(position, dTTicket);
        }
        notifyDataSetChanged();
    }

    /**
     * The list is held rather than copied, so later edits go to the caller's list.
     */
    void setTickets(List tickets) {
        this.tickets = tickets;
        notifyDataSetChanged();
    }

    List getTicketList() {
        return tickets;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final TicketItemView tiv;

        // Listeners are attached once per new row. A recycled row shows different positions over
        // time, so each handler reads the position from the tag at click time instead of capturing
        // it.
        if (convertView == null) {
            tiv = new TicketItemView(parent.getContext());
            tiv.setActionClick(v -> onActionClick(tiv, v));
            tiv.setItemHeaderListener(new ItemHeaderView.HeaderListener() {
                @Override
                public void onPrimaryClick() {
                    int pos = (int) tiv.getTag();
                    if (listener != null) listener.onPrimaryAction(pos);
                }

                @Override
                public void onSecondaryClick() {
                    int pos = (int) tiv.getTag();
                    if (listener != null) listener.onSecondaryAction(pos);
                }

                @Override
                public void onIndexChanged(int index) {
                    int pos = (int) tiv.getTag();
                    if (listener != null && tickets != null && index < tickets.size()) {
                        // The header index is forwarded only while it is below the ticket count.
                        // The ticket passed is the one at this row's position, or null if the list
                        // has shrunk below it.
                        listener.onHeaderIndexChanged(index, tickets.size() > pos ? (DTTicketDataView) tickets.get(pos) : null);
                    }
                }
            });
        }
        else {
            tiv = (TicketItemView) convertView;
        }

        if (tickets != null && position >= 0 && position < getCount()) {
            DTTicketDataView ticket = (DTTicketDataView) getItem(position);
            if (ticket != null) {
                tiv.setTag(position);
                // Flag tickets whose last seen status was 3 or 11 and is now 0
                if (statusById.get(ticket.getIdentifier()) != null) {
                    if ((((int) statusById.get(ticket.getIdentifier())) == 3 ||
                         ((int) statusById.get(ticket.getIdentifier())) == 11) &&
                        ticket.getStatus() == 0) {
                         tiv.setStateChanged(true);
                    }
                }
                // Recorded after the check, so a ticket's first bind never flags it and each later
                // bind compares against the status seen last.
                statusById.put(ticket.getIdentifier(), ticket.getStatus());
                tiv.bind(ticket);
            }
        }
        return tiv;
    }

    private void onActionClick(final TicketItemView itemView, final View actionView) {

        // Uses the position tagged at the last bind and ignores clicks when it is past the end of
        // the list.
        int position = (int) itemView.getTag();
        if (listener != null && tickets != null && position < tickets.size()) {
            listener.onTicketClicked((DTTicketDataView) tickets.get(position));
        }
    }
}
