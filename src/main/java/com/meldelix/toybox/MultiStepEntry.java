/*
 * Plain record of a named step: the object and callback name to invoke, and the names of the steps
 * that must finish first; fields are public and mutable, and nothing here checks them.
 */
package com.meldelix.toybox;

/**
 * One step registered with MultiStepManager: the delegate's callback method runs once all the
 * necessary steps are done.
 */
public class MultiStepEntry {
    public String _name;
    public Object _delegate;
    public String _callback;
    public String[] _necessarySteps;

    public MultiStepEntry(String name, Object delegate, String callback, String[] necessarySteps) {
        _name = name;
        _delegate = delegate;
        _callback = callback;
        // The array is stored as given, so later changes by the caller show through.
        _necessarySteps = necessarySteps;
    }
}
