/*
 * Tests plates, zones and parking on DropTicket. Plate calls answer through onUpdatePlates with
 * the plate list at index 1. Zone lookups answer through onGetZones with three lists, and
 * favourite-zone changes answer through onGetFavoriteZones. Parking start and stop are ticket
 * actions whose updated ticket comes through onUpdateTicketBundle, and getParkings lists the
 * finished sessions.
 */
package com.lantadex.dtmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;

public class DropTicketParkingTest extends DTTestBase {

    /**
     * Reads the plate at the given position from the most recent onUpdatePlates list, so it
     * reflects the last plate call rather than a fresh fetch.
     */
    private DTPlateDataView plate(int index) {
        return (DTPlateDataView) ((List<?>) last("onUpdatePlates")[1]).get(index);
    }

    @Test
    public void platesKeepOneFavourite() {
        dt.registerPlateListener(listener(DropTicket.PlateListener.class));
        // The number is stored upper-cased with its spaces removed, and the first plate added
        // becomes the favourite; a second plate does not take that role.
        dt.setPlate("Car", "ab 123 cd");
        assertEquals("AB123CD", plate(0).getNumber());
        assertTrue(plate(0).isFavorite());
        dt.setPlate("Van", "XY987ZW");
        assertFalse(plate(1).isFavorite());

        dt.setFavoritePlate(plate(1).getIdentifier());
        // idle runs before getFavoritePlate is read, so the favourite change has been applied.
        idle();
        assertEquals("XY987ZW", dt.getFavoritePlate().getNumber());
        // Deleting the favourite passes the role to the remaining plate; deleting the last plate
        // leaves no favourite.
        dt.deletePlate(plate(1).getIdentifier());
        idle();
        assertEquals("AB123CD", dt.getFavoritePlate().getNumber());
        dt.deletePlate(plate(0).getIdentifier());
        idle();
        assertNull(dt.getFavoritePlate());
    }

    @Test
    public void invalidOrRepeatedPlateIsRefused() {
        dt.registerPlateListener(listener(DropTicket.PlateListener.class));
        // A plate equal to an existing one once upper-cased, or one containing characters such as
        // "!", fails with the generic plate error.
        dt.setPlate("Car", "AB123CD");
        dt.setPlate("Again", "ab123cd");
        assertEquals(DTErrorDataView.DT_ERROR_PLATE_GENERIC, code(last("onUpdatePlates")[0]));
        dt.setPlate("Bad", "A!");
        assertEquals(DTErrorDataView.DT_ERROR_PLATE_GENERIC, code(last("onUpdatePlates")[0]));
    }

    @Test
    public void zonesAreSplitByPointAndFavourites() {
        dt.registerZoneListener(listener(DropTicket.ZoneListener.class));
        DTTicketDataView ticket = importCode("PARK-1");
        // For this point the list at index 1 starts with Z-PARK, index 2 holds only Z-CENTRE, and
        // the favourites list at index 3 is still empty.
        dt.getZonesWithLocation(ticket.getIdentifier(), 45.4750, 9.1750);
        Object[] zones = last("onGetZones");
        assertEquals("Z-PARK", ((DTServiceDataView) ((List<?>) zones[1]).get(0)).getIdentifier());
        assertEquals(1, ((List<?>) zones[2]).size());
        assertEquals("Z-CENTRE", ((DTServiceDataView) ((List<?>) zones[2]).get(0)).getIdentifier());
        assertTrue(((List<?>) zones[3]).isEmpty());

        // A favourite zone can be set from a bare service that carries only its identifier.
        DTServiceDataView station = new DTServiceDataView();
        station.setIdentifier("Z-STATION");
        dt.setFavoriteZone(station);
        assertEquals(1, ((List<?>) last("onGetFavoriteZones")[1]).size());
        // Without coordinates the list at index 1 is empty, and the favourites come back at index
        // 3.
        dt.getZonesWithLocation(ticket.getIdentifier(), null, null);
        zones = last("onGetZones");
        assertTrue(((List<?>) zones[1]).isEmpty());
        assertEquals("Z-STATION", ((DTServiceDataView) ((List<?>) zones[3]).get(0)).getIdentifier());

        dt.deleteFavoriteZone("Z-STATION");
        assertTrue(((List<?>) last("onGetFavoriteZones")[1]).isEmpty());
        // Deleting an identifier that is not a favourite fails with service-not-found.
        dt.deleteFavoriteZone("Z-NONE");
        assertEquals(DTErrorDataView.DT_ERROR_SERVICE_NOT_FOUND, code(last("onGetFavoriteZones")[0]));
    }

    @Test
    public void startAndStopChargesCreditAndListsParking() {
        dt.registerParkingListener(listener(DropTicket.ParkingListener.class));
        DTTicketDataView ticket = importCode("PARK-2");
        HashMap<String, String> start = new HashMap<>();
        start.put("trackCode", "Z-CENTRE");
        // Starting without a plate fails with invalid check-in channel params; once the plate is
        // added, the parking starts, the ticket becomes active and its first action is stop.
        dt.performActionOnTicket(ticket.getIdentifier(), "cp-start", "startAndStop", null, start);
        assertEquals(DTErrorDataView.DT_ERROR_CHECKIN_CHANNEL_INVALID_PARAMS, lastError());

        start.put("plate", "AB123CD");
        dt.performActionOnTicket(ticket.getIdentifier(), "cp-start", "startAndStop", null, start);
        DTTicketDataView running = (DTTicketDataView) last("onUpdateTicketBundle")[1];
        assertEquals(DTTicketDataView.ACTIVE_STATUS, running.getStatus());
        DTActionDataView stop = running.getActions().get(0);
        assertEquals("stop", stop.getAction());

        dt.performActionOnTicket(ticket.getIdentifier(), stop.getIdentifier(), stop.getAction(), null, null);
        DTTicketDataView stopped = (DTTicketDataView) last("onUpdateTicketBundle")[1];
        // Stopping returns the ticket to waiting for action and charges the time used: one minute
        // at 2.00 an hour is about 0.033, shown as €0.03, which leaves the credit at 9.97.
        assertEquals(DTTicketDataView.WAIT_FOR_ACTION_STATUS, stopped.getStatus());
        // one minute begun at 2.00 an hour
        assertEquals(9.97f, stopped.getAvailableCredit(), 0.001f);

        // Page 0 of the parkings lists the stopped session with its plate and charge, and the
        // Boolean at index 2 is false.
        dt.getParkings(ticket.getIdentifier(), 0);
        Object[] parkings = last("onGetParkings");
        DTParkingDataView parking = (DTParkingDataView) ((List<?>) parkings[1]).get(0);
        assertEquals("AB123CD", parking.getPlate());
        assertEquals("€0.03", parking.getCharge());
        assertFalse((Boolean) parkings[2]);
    }
}
