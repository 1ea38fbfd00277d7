/*
 * A mutable holder for a path and a title, both null until set.
 */
package com.calnolix.imageframe;

final class StringPairHolder
{
    final MainActivity activity;
    String path;
    String title;

    StringPairHolder(MainActivity activity)
    {
        this.activity = activity;
        path = null;
        title = null;
    }
}
