package com.norvivan.androidapp.activity;

import static org.junit.Assert.assertEquals;

import com.norvivan.androidapp.AppTest;

import org.junit.Test;

public class AlarmTest extends AppTest {
    @Test
    public void startListsTheSeededAlarms() {
        assertEquals("Fire at the school", list().getItemAtPosition(0).toString());
    }
}
