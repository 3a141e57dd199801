package com.sollario.livesdk.messaging.push

/** The SDK's handler of deep links (from push messages); the live screen's view model is handed it. */
class DeepLinkManager
