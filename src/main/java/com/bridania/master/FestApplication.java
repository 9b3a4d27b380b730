package com.bridania.master;

/**
 * The festival app's Application, named in the manifest.
 */
public class FestApplication extends MyApplication {
}
