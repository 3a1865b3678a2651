/*
 * Carries only a cluster id, fixed when constructed.
 */
package com.norvivan.androidapp.models;

public class Cluster {
    public final int id;

    public Cluster(int id) {
        this.id = id;
    }
}
