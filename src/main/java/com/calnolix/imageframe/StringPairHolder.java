package com.calnolix.imageframe;

final class StringPairHolder
{
    final MainActivity activity;
    String firstValue;
    String secondValue;

    private StringPairHolder(MainActivity mainactivity)
    {
        activity = mainactivity;
        firstValue = null;
        secondValue = null;
    }

    /**
     * The byte argument is ignored and only selects this constructor.
     */
    StringPairHolder(MainActivity mainactivity, byte byte0)
    {
        this(mainactivity);
    }
}
