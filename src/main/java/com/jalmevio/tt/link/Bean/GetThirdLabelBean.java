package com.jalmevio.tt.link.Bean;

/** The same answer as ThirdLabelBean. */
public class GetThirdLabelBean extends ThirdLabelBean {
}
