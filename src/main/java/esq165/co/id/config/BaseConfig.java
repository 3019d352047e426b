package esq165.co.id.config;

/**
 * DEVELOPER_MODE is a compile-time constant, so branches on it are fixed at build time.
 */
public class BaseConfig {

    //We recommended not change this parameter
    public static final boolean DEVELOPER_MODE = false;



}
