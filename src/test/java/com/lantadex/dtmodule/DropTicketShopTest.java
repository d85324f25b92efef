/*
 * Tests the shop catalogue on DropTicket. getShop returns the home page for a point,
 * getShopSection and getItemsWithKeyword return paged sections, and getShopItem returns an item
 * with the bundle it sells. getFilter and filterUpdate return filter inputs whose options follow
 * the choices made. Every answer comes through a ShopListener callback, with the error code at
 * index 0 and the result at index 1.
 */
package com.lantadex.dtmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantadex.dtmodule.shop.DTItemDataView;
import com.lantadex.dtmodule.shop.DTPageDataView;
import com.lantadex.dtmodule.shop.DTSectionDataView;
import com.lantadex.dtmodule.shop.DTTicketItemDataView;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DropTicketShopTest extends DTTestBase {

    @Before
    public void listenShop() {
        dt.registerShopListener(listener(DropTicket.ShopListener.class));
    }

    /**
     * Collects item identifiers in section order, so a whole page can be compared with List.of.
     */
    private static List<String> ids(DTSectionDataView section) {
        List<String> ids = new ArrayList<>();
        for (DTItemDataView item : section.getItems()) {
            ids.add(item.getIdentifier());
        }
        return ids;
    }

    @Test
    public void homeShowsWhatIsSoldAroundThePoint() {
        // Page 0 near this point has three sections with more to follow, the first listing I-URBAN
        // then I-CARNET; page 1 starts with S-PASSES and has no more after it.
        dt.getShop(45.4642, 9.19, 0);
        DTPageDataView page = (DTPageDataView) last("onGetShop")[1];
        assertEquals(3, page.getSections().size());
        assertTrue(page.hasMore());
        assertEquals(List.of("I-URBAN", "I-CARNET"), ids(page.getSections().get(0)));
        dt.getShop(45.4642, 9.19, 1);
        page = (DTPageDataView) last("onGetShop")[1];
        assertEquals("S-PASSES", page.getSections().get(0).getIdentifier());
        assertFalse(page.hasMore());

        // A point further north swaps the first section to the -NORTH items.
        dt.getShop(45.80, 9.10, 0);
        page = (DTPageDataView) last("onGetShop")[1];
        assertEquals(List.of("I-URBAN-NORTH", "I-CARNET-NORTH"), ids(page.getSections().get(0)));
    }

    @Test
    public void sectionPagesEndAndUnknownIdsFail() {
        // S-TRANSPORT pages hold three items, so page 0 reports more and page 1 holds only
        // I-CARNET-NORTH and ends the section.
        dt.getShopSection("S-TRANSPORT", null, null, 0, null);
        DTSectionDataView section = (DTSectionDataView) last("onGetShopSection")[1];
        assertEquals(3, section.getItems().size());
        assertTrue(section.hasMore());
        dt.getShopSection("S-TRANSPORT", null, null, 1, null);
        section = (DTSectionDataView) last("onGetShopSection")[1];
        assertEquals(List.of("I-CARNET-NORTH"), ids(section));
        assertFalse(section.hasMore());

        // Unknown section and page identifiers fail, each with its own not-found code, while a
        // page can also be reached through a service identifier, CP leading to P-CP.
        dt.getShopSection("S-NONE", null, null, 0, null);
        assertEquals(DTErrorDataView.DT_SHOP_SECTION_NOT_FOUND, code(last("onGetShopSection")[0]));
        dt.getShopPage("P-NONE", null, null, 0, new HashMap<>());
        assertEquals(DTErrorDataView.DT_SHOP_PAGE_NOT_FOUND, code(last("onGetShopPage")[0]));
        dt.getShopPageWithServiceIdentifier("CP", null, null, 0);
        assertEquals("P-CP", ((DTPageDataView) last("onGetShopPage")[1]).getIdentifier());
    }

    @Test
    public void itemLeadsToItsPurchasableBundle() {
        // The item's provider is the bundle that is bought, with its four pay channels and a price
        // formatted in euros.
        dt.getShopItem("I-URBAN");
        DTTicketItemDataView item = (DTTicketItemDataView) last("onGetShopItem")[1];
        assertEquals("URBAN", item.getProvider().getIdentifier());
        assertEquals(4, item.getProvider().getPayChannels().size());
        assertEquals("€1.70", item.getPrice());
        // An item can also be looked up from its bundle identifier, while the train item points to
        // a form action instead of a bundle.
        dt.getShopItemWithBundleIdentifier("PARK");
        assertEquals("I-PARK", ((DTItemDataView) last("onGetShopItem")[1]).getIdentifier());
        dt.getShopItem("I-TRAIN");
        assertEquals("perform(form://TRAIN)", ((DTItemDataView) last("onGetShopItem")[1]).getAction());
    }

    @Test
    public void keywordSearch() {
        // Prefix matching here ignores case: "Me" finds metro.
        dt.getKeywordsBeginsWith("Me");
        List<?> keywords = (List<?>) last("onGetKeywords")[1];
        assertEquals(1, keywords.size());
        assertEquals("metro", ((DTStringDataView) keywords.get(0)).getValue());

        // Keyword results come in pages of three, so page 0 has three items and more to follow,
        // and page 1 holds I-MONTHLY.
        dt.getItemsWithKeyword("metro", 0);
        DTSectionDataView found = (DTSectionDataView) last("onGetShopSection")[1];
        assertEquals(List.of("I-URBAN", "I-CARNET", "I-URBAN-NORTH"), ids(found));
        assertTrue(found.hasMore());
        dt.getItemsWithKeyword("metro", 1);
        assertEquals(List.of("I-MONTHLY"), ids((DTSectionDataView) last("onGetShopSection")[1]));
    }

    @Test
    public void filterInputsFollowTheChoices() {
        // With nothing chosen, the first input offers three options and the second none; choosing
        // pass for kind fills the second input, whose first option is 30d.
        dt.getFilter("F-TRANSPORT");
        DTFilterDataView filter = (DTFilterDataView) last("onGetFilter")[1];
        assertEquals(3, filter.getInputs().get(0).getOptions().size());
        assertTrue(filter.getInputs().get(1).getOptions().isEmpty());

        HashMap<String, String> chosen = new HashMap<>();
        chosen.put("kind", "pass");
        dt.filterUpdate("F-TRANSPORT", chosen);
        List<?> inputs = (List<?>) last("onFilterUpdate")[1];
        DTInputDataView validity = (DTInputDataView) inputs.get(1);
        assertEquals("30d", validity.getOptions().get(0).getValue());

        // An unknown filter fails with filter-not-found.
        dt.getFilter("F-NONE");
        assertEquals(DTErrorDataView.DT_ERROR_FILTER_NOT_FOUND, code(last("onGetFilter")[0]));
    }
}
