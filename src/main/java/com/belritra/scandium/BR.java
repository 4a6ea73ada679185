package com.belritra.scandium;

/** Ids of the bindable variables: 0 stands for every property, as DataBinderMapper lists them. */
public class BR {
    public static final int _all = 0;
    public static final int headerViewModel = 1;
    public static final int viewModel = 2;
}
