package com.zenrinex.avchat.provider;

/**
 * The host app's group data for group calls.
 */
public interface AvChatTeamProvider {
    /**
     * Implemented by the host app and registered through AvChatHelper.setTeamProvider.
     */
    String getTeamName(String teamId, String currentAccount);

    String getTeamNickname(String teamId, String account);
}
