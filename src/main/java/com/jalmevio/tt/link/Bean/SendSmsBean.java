package com.jalmevio.tt.link.Bean;

/** The same answer as CheckGwBean. */
public class SendSmsBean extends CheckGwBean {
}
