/*
 * Holds one trigger condition: its event name, a raw ISO-8601 delay string and the event codes it
 * listens for. getDelaySeconds turns the delay into whole seconds. It uses java.time on API 26 and
 * above, and a regex limited to hours, minutes and seconds below that.
 */
package com.dorberio.knowhow.sdk.api;

import android.os.Build;

import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TriggerCondition {
    /**
     * Accepts only PT followed by optional whole-number hours, minutes and seconds in that order;
     * e.g. PT1H30M gives groups 1, 30 and null.
     */
    private static final Pattern durationPattern = Pattern.compile("^PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?$");

    /**
     * the event to trigger
     */
    private String event;
    /**
     * delay to trigger the event
     */
    private String delay;

    private List<EventCondition> eventConditions;

    // get the delay as diff second
    public long getDelaySeconds() {
        // A null or empty delay means no wait and returns 0.
        if (Objects.nonNull(delay) && !delay.isEmpty()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Duration.parse throws DateTimeParseException on bad input, and getSeconds drops
                // any fraction of a second.
                Duration duration = Duration.parse(delay);
                return duration.getSeconds();
            } else {
                Matcher matcher = durationPattern.matcher(delay);
                if (!matcher.matches()) {
                    // A string that does not match throws. A bare PT does match, with all groups
                    // empty, and gives 0.
                    throw new IllegalArgumentException("Invalid ISO8601 duration string: " + delay);
                }
                int hours = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) : 0;
                int minutes = matcher.group(2) != null ? Integer.parseInt(matcher.group(2)) : 0;
                int seconds = matcher.group(3) != null ? Integer.parseInt(matcher.group(3)) : 0;
                // The long factors keep the sum from overflowing int; e.g. PT1H30M5S gives 3600 +
                // 1800 + 5 = 5405.
                return hours * 3600L + minutes * 60L + seconds;
            }
        }else {
            return 0;
        }
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public List<EventCondition> getEventConditions() {
        return eventConditions;
    }

    public void setEventConditions(List<EventCondition> eventConditions) {
        this.eventConditions = eventConditions;
    }
}
