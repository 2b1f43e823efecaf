/*
 * Every FlutterMain method sends one named call over the shared channel and adapts the answer
 * through result. result hands the decoded object to the caller's Reply, widens it to Long where
 * asked, and turns errors and unimplemented calls into null. The data classes cannot change once
 * built: each Builder copies its fields into a fresh instance, and any field left unset stays
 * null.
 */
package com.galsatro.weight.pigeon;

import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/**
 * What this Android side and the app's Flutter (Dart) side exchange: the push and page types, the
 * data classes, and FlutterMain, which asks the Dart side over one MethodChannel.
 */
public class PigeonMain {

    /** The ordinal is sent to the Dart side and feeds the push ids. Do not reorder. */
    public enum PushType {
        /**
         * Ordinal 0 is SPORT_KNOWLEDGE1. A new constant belongs at the end so that existing
         * ordinals keep their values.
         */
        SPORT_KNOWLEDGE1, SPORT_TIP, SPORT_KNOWLEDGE2, DIET_GENERATE, DIET_TIPS, WAKEUP_WATER,
        WATER_TIP, WATER_KNOWLEDGE, STEP, INTERACTIVE, INSIGHT, MEDIA_KNOWLEDGE, MEDIA_WATER,
        MEDIA_SPORT, MEDIA_STEP, MEDIA_QUIZ, RESIDENT, RESIDENT_WATER
    }

    public enum PageType {
        /**
         * Compared by identity against the push_nav_to extra, as FitMainActivity does with
         * ALL_PLAN.
         */
        HOME, ALL_PLAN, STEP, WATER, DIET, INSIGHT
    }

    /**
     * Figures for the resident notification. Every field is a boxed type and is null when the
     * builder never set it.
     */
    public static final class FitResidentData {
        private Double workout;
        private Boolean workoutDot;
        private Long steps;
        private Long cups;

        public Double getWorkout() {
            return workout;
        }

        public Boolean getWorkoutDot() {
            return workoutDot;
        }

        public Long getSteps() {
            return steps;
        }

        public Long getCups() {
            return cups;
        }

        /**
         * Each setter returns the builder for chaining. build copies the current values, so later
         * setter calls leave an instance that is already built unchanged.
         */
        public static final class Builder {
            private Double workout;
            private Boolean workoutDot;
            private Long steps;
            private Long cups;

            public Builder setWorkout(Double workout) {
                this.workout = workout;
                return this;
            }

            public Builder setWorkoutDot(Boolean workoutDot) {
                this.workoutDot = workoutDot;
                return this;
            }

            public Builder setSteps(Long steps) {
                this.steps = steps;
                return this;
            }

            public Builder setCups(Long cups) {
                this.cups = cups;
                return this;
            }

            public FitResidentData build() {
                FitResidentData d = new FitResidentData();
                d.workout = workout;
                d.workoutDot = workoutDot;
                d.steps = steps;
                d.cups = cups;
                return d;
            }
        }
    }

    /**
     * A title and id pair, answered by getQa.
     */
    public static final class QaData {
        private String title;
        private String id;

        public String getTitle() {
            return title;
        }

        public String getId() {
            return id;
        }

        public static final class Builder {
            private String title;
            private String id;

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setId(String id) {
                this.id = id;
                return this;
            }

            public QaData build() {
                QaData d = new QaData();
                d.title = title;
                d.id = id;
                return d;
            }
        }
    }

    /**
     * Asks the Dart side. Every call answers through its Reply; an error, a missing handler or a
     * null answer replies null.
     */
    public static class FlutterMain {
        /**
         * One channel carries all calls. Its name must match the one the Dart side handles,
         * otherwise calls end in notImplemented and reply null.
         */
        private final MethodChannel channel;

        public FlutterMain(BinaryMessenger messenger) {
            channel = new MethodChannel(messenger, "PigeonMain.FlutterMain");
        }

        /**
         * result calls this once, from whichever of success, error or notImplemented the channel
         * invokes.
         */
        public interface Reply<T> {
            void reply(T reply);
        }

        public void queryResidentData(Reply<FitResidentData> reply) {
            channel.invokeMethod("queryResidentData", null, result(reply, false));
        }

        public void getCurDrinkCount(Reply<Long> reply) {
            // Counts pass through the Long widening, so an Integer 3 from the codec arrives as 3L.
            channel.invokeMethod("getCurDrinkCount", null, result(reply, true));
        }

        public void getFirstInstallTime(Reply<Long> reply) {
            channel.invokeMethod("getFirstInstallTime", null, result(reply, true));
        }

        public void getRandomPushImgPath(Long pushType, Reply<String> reply) {
            // The Long is the whole argument; a null pushType sends no arguments.
            channel.invokeMethod("getRandomPushImgPath", pushType, result(reply, false));
        }

        public void getRandomPushInsight(Reply<Map<String, String>> reply) {
            channel.invokeMethod("getRandomPushInsight", null, result(reply, false));
        }

        public void getQa(Reply<QaData> reply) {
            channel.invokeMethod("getQa", null, result(reply, false));
        }

        public void onConsentStatus(Boolean granted, Reply<Void> reply) {
            // A Reply<Void> only tells the caller that the call finished.
            channel.invokeMethod("onConsentStatus", granted, result(reply, false));
        }

        public void onPushShow(String pushType, Reply<Void> reply) {
            channel.invokeMethod("onPushShow", pushType, result(reply, false));
        }

        /** A Long answer may come as any Number (the codec sends small values as Integer). */
        @SuppressWarnings("unchecked")
        private static <T> MethodChannel.Result result(Reply<T> reply, boolean isLong) {
            return new MethodChannel.Result() {
                @Override
                public void success(Object o) {
                    // Only for Long replies: an Integer 5 becomes 5L and null passes through
                    // unchanged. An answer that is not a Number fails the cast here.
                    if (isLong && o != null) {
                        o = ((Number) o).longValue();
                    }
                    // The cast to T is erased at runtime, so no type check happens until the
                    // caller reads the value.
                    reply.reply((T) o);
                }

                @Override
                public void error(String code, String message, Object details) {
                    // The code, message and details are dropped, so the caller cannot tell an
                    // error from a null answer.
                    reply.reply(null);
                }

                @Override
                public void notImplemented() {
                    reply.reply(null);
                }
            };
        }
    }
}
