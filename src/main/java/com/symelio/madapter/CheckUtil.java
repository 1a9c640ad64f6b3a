/*
 * Static checks: an index lies in [0, size), and -1 marks a type as not registered.
 */
package com.symelio.madapter;

class CheckUtil {

    static boolean checkInRange(int size, int position){
        return !(position < 0 || position >= size);
    }

    static boolean checkExits(int type){
        return type != -1;
    }

    static boolean notRegistered(int type){
        return type == -1;
    }
}
