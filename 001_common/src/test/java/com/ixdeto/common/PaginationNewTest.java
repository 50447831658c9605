/*
 * Tests PaginationNew's page arithmetic, the clamping of record counts below zero, and how items
 * added to the result list are kept.
 */
package com.ixdeto.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PaginationNewTest {

    @Test
    public void derivesPagesFirstRowAndNormalisesRecord() {
        PaginationNew<String> page = new PaginationNew<>(5, 10);
        assertEquals(Integer.valueOf(0), page.getRecord());
        // Page 5 with 10 rows per page starts at row (5 - 1) * 10 + 1 = 41.
        assertEquals(41, page.getCurrPageFirstSerNo());
        page.setRecord(25);
        // 25 records at 10 per page round up to 3 pages; 20 records fill exactly 2.
        assertEquals(Integer.valueOf(3), page.getMaxPages());
        page.setRecord(20);
        assertEquals(Integer.valueOf(2), page.getMaxPages());
        page.setRecord(-3);
        assertEquals(Integer.valueOf(0), page.getRecord());

        PaginationNew<String> unsized = new PaginationNew<>();
        unsized.add("a");
        unsized.setRecord(25);
        // With no page size given, 25 records are expected to count as a single page.
        assertEquals(Integer.valueOf(1), unsized.getMaxPages());
        assertEquals(1, unsized.getResultList().size());
        PaginationNew<String> emptied = new PaginationNew<>(1, 10);
        // Reading the list before anything is added must not stop a later add from showing in the
        // next read.
        emptied.getResultList();
        emptied.add("b");
        assertEquals("b", emptied.getResultList().get(0));
    }
}
