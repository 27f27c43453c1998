package com.jalmevio.tt.link.Bean;

/** The same answer as CutAccountBean. */
public class WeChatLoginBean extends CutAccountBean {
}
