// Stand-in for the account sign-in SDK (outside service, not in this project): a web sign-in
// ticket.
package com.netease.loginapi.expose.vo;

public class WebTicket {
    private final String ticket;

    public WebTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getTicket() { return ticket; }
}
