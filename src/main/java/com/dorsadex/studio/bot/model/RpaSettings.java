/*
 * Mutable bean of two ports kept as strings, both null until set; nothing here checks that they
 * are numbers.
 */
package com.dorsadex.studio.bot.model;

public class RpaSettings {

    private String botRelayPort;
    private String botAgentPort;

    public String getBotRelayPort() {
        return botRelayPort;
    }

    public void setBotRelayPort(String botRelayPort) {
        this.botRelayPort = botRelayPort;
    }

    public String getBotAgentPort() {
        return botAgentPort;
    }

    public void setBotAgentPort(String botAgentPort) {
        this.botAgentPort = botAgentPort;
    }
}
