package com.telvozo.pos.forms;

import com.telvozo.data.loader.Session;

/** A data bean created once and bound to the session of the point of sale. */
public abstract class BeanFactoryDataSingle {

    /**
     * Receives the session the bean works on.
     */
    public abstract void init(Session s);
}
