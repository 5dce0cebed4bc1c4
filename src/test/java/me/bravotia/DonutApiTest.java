/*
 * Boots the mod with a key the local server refuses. It checks that a balance request reports no
 * balance and that a later transactions fetch is refused as well.
 */
package me.bravotia;

import static me.bravotia.Game.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import me.bravotia.api.DonutApi;

import org.junit.jupiter.api.Test;

class DonutApiTest {
    @Test
    void aRefusedRequestCallsBalanceBackWithNullAndBacksOffLaterRequests() throws Exception {
        Game.start(Map.of("bravotia.json", "{\"apiKey\":\"wrong-key\",\"username\":\"Steve\"}"), Game.data(List.of(), List.of()));
        assertTrue(run("/bravotia balance", "wait 1").contains("No balance in API response"));
        // well past the 400 ms gap, yet still refused
        assertFalse(DonutApi.fetchTransactions(1, list -> { }));
    }
}
