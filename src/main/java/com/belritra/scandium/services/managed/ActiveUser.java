package com.belritra.scandium.services.managed;

// A marker interface designed to associate a class to the ServiceManager.
public interface ActiveUser {
}
