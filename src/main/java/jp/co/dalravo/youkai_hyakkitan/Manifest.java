package jp.co.dalravo.youkai_hyakkitan;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * The permission name must start with the package name, matching the declaration in the
         * manifest.
         */
        public static final String C2D_MESSAGE="jp.co.dalravo.youkai_hyakkitan.permission.C2D_MESSAGE";
    }
}
