package com.calnolix.imageframe;

final class StringPairHolder
{
    final MainActivity activity;
    String firstValue;
    String secondValue;

    StringPairHolder(MainActivity activity)
    {
        this.activity = activity;
        firstValue = null;
        secondValue = null;
    }
}
