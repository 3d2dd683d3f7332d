/*
 * Holds one downloadable resource's version, name, md5, id, local file and completion flag.
 */
package com.lorlabex.giftstore.data;

import java.io.File;

public class ResourceVersion {

    public String version;
    public String name;
    public String md5;
    public String id;
    public File localFile;
    public boolean isComplete;

    /**
     * Resolves name under the given directory without reading or setting localFile.
     */
    public File getLocalFile(File parent) {
        return new File(parent, name);
    }

    @Override
    public String toString() {
        return "ResourceVersion{" +
                "version='" + version + '\'' +
                ", name='" + name + '\'' +
                ", md5='" + md5 + '\'' +
                ", id='" + id + '\'' +
                ", localFile=" + localFile +
                ", isComplete=" + isComplete +
                '}';
    }
}
