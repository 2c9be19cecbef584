package com.sysabex.service.utils;

import java.util.Calendar;
import java.util.Random;

public final class SessionKeyGenerator {

    public static String generate(){

        // Миллисекунды по текущему времени (часы в 12-часовом формате)
        Calendar c = Calendar.getInstance();

        // HOUR is the 12-hour field (0–11), so the same clock time in the morning and afternoon
        // gives the same prefix.
        long hour = c.get(Calendar.HOUR);
        long minute = c.get(Calendar.MINUTE);
        long second = c.get(Calendar.SECOND);
        long milisecond = c.get(Calendar.MILLISECOND);

        long time = hour * 60 + minute;
        time = time * 60 + second;
        // This is milliseconds into the half-day. For example, 3:25:07.250 gives
        // ((3*60+25)*60+7)*1000+250 = 12,307,250.
        time = time * 1000 + milisecond;

        return String.format("%d_%s", time, generateTimeSpanId());
    }

    private static String generateTimeSpanId(){
        Random rand = new Random();
        // A random value in [0, Integer.MAX_VALUE), written as lowercase hex without padding.
        return Integer.toString(rand.nextInt(Integer.MAX_VALUE), 16);
    }

    public static String updateTimeSpanId(String sessionKey){
        if(sessionKey == null){
            return null;
        }

        String[] strings = sessionKey.split("_");

        // Only keys that split on "_" into exactly two parts are updated. The time prefix is kept
        // and the span id is replaced.
        if(strings == null || strings.length != 2){
            return null;
        }

        String newSpanId = generateTimeSpanId();

        return String.format("%s_%s", strings[0], newSpanId);
    }

    private SessionKeyGenerator(){

    }
}
