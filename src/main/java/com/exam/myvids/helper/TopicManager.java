/*
 * Subscribes or unsubscribes this app instance to a Firebase Cloud Messaging topic. The calls
 * return without waiting for the result.
 */
package com.exam.myvids.helper;

import com.google.firebase.messaging.FirebaseMessaging;

public final class TopicManager {

    public static void subscribeToTopic(String topic){
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public static void unsubscribeFromTopic(String topic){
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }
}
