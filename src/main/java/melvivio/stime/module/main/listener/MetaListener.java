/*
 * Callback interface with two no-argument methods, one for each of two outcomes.
 */
package melvivio.stime.module.main.listener;

public interface MetaListener {
    void metaDataArrived();
    void noMetaData();
}
