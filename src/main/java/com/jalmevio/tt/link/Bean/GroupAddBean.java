package com.jalmevio.tt.link.Bean;

/** The same answer as DefaultBean. */
public class GroupAddBean extends DefaultBean {
}
