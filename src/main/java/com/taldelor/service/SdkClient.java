package com.taldelor.service;

/**
 * The SDK client that VoiceChannelService is handed.
 */
public class SdkClient {
}
