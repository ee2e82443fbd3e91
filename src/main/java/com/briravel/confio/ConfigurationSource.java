/*
 * Describes where a configuration text came from: its kind and charset and, for file sources, the
 * file, its paths and parent directory name. It also holds the file's creation, access and
 * modification times, both as Date values and as millisecond longs. Fields have getters only and
 * no setters. An instance is made either by the two-argument constructor, which fills only type
 * and charset, or by Builder, whose setters collect values and whose build copies them all into a
 * new instance.
 */
package com.briravel.confio;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Date;

public class ConfigurationSource {
    private EConfigurationSourceType type;
    private Charset charset;
    
    // Для источника типа EXTERNAL_FILE
    private File file;
    private String fullFilePath;
    private String relativeFilePath;
    private String parentDirectoryName;
    /**
     * Each time is kept twice, as a Date and as milliseconds; nothing here derives one from the
     * other, so each holds only what the builder was given.
     */
    private Date fileCreationTime;
    private Date fileLastAccessTime;
    private Date fileLastModifiedTime;
    /**
     * Stays 0 when the builder sets no value or the two-argument constructor is used.
     */
    private long fileCreationMS;
    private long fileLastAccessMS;
    private long fileLastModifiedMS;
    
    
    /**
     * Reached only through Builder.build; it copies field values, so later changes to the builder
     * do not reach this instance.
     */
    private ConfigurationSource(Builder builder) {
        this.type = builder.type;
        this.charset = builder.charset;
        this.file = builder.file;
        this.fullFilePath = builder.fullFilePath;
        this.relativeFilePath = builder.relativeFilePath;
        this.parentDirectoryName = builder.parentDirectoryName;
        this.fileCreationTime = builder.fileCreationTime;
        this.fileLastAccessTime = builder.fileLastAccessTime;
        this.fileLastModifiedTime = builder.fileLastModifiedTime;
        this.fileCreationMS = builder.fileCreationMS;
        this.fileLastAccessMS = builder.fileLastAccessMS;
        this.fileLastModifiedMS = builder.fileLastModifiedMS;
    }

    /**
     * File fields stay null and millisecond fields stay 0; ConfigurationParser.parse(reader) calls
     * this with a null type and charset.
     */
    public ConfigurationSource(EConfigurationSourceType type, Charset charset) {
        this.type = type;
        this.charset = charset;
    }

    /**
     * Each call returns a new, empty Builder.
     */
    public static Builder builder() {
        return new Builder();
    }
    

    public EConfigurationSourceType getType() {
        return type;
    }
    
    public Charset getCharset() {
        return charset;
    }
    
    public File getFile() {
        return file;
    }
    
    public String getFullFilePath() {
        return fullFilePath;
    }
    
    public String getRelativeFilePath() {
        return relativeFilePath;
    }
    
    public String getParentDirectoryName() {
        return parentDirectoryName;
    }
    
    public Date getFileCreationTime() {
        return fileCreationTime;
    }
    
    public Date getFileLastAccessTime() {
        return fileLastAccessTime;
    }
    
    public Date getFileLastModifiedTime() {
        return fileLastModifiedTime;
    }
    
    public long getFileCreationMS() {
        return fileCreationMS;
    }
    
    public long getFileLastAccessMS() {
        return fileLastAccessMS;
    }
    
    public long getFileLastModifiedMS() {
        return fileLastModifiedMS;
    }

    /**
     * Setters store their argument unchecked, null included, and return this builder for chaining;
     * fields never set stay null or 0.
     */
    public static class Builder {
        private EConfigurationSourceType type;
        private Charset charset;
        private File file;
        private String fullFilePath;
        private String relativeFilePath;
        private String parentDirectoryName;
        private Date fileCreationTime;
        private Date fileLastAccessTime;
        private Date fileLastModifiedTime;
        private long fileCreationMS;
        private long fileLastAccessMS;
        private long fileLastModifiedMS;
        
        public Builder type(EConfigurationSourceType type) {
            this.type = type;
            return this;
        }
        
        public Builder charset(Charset charset) {
            this.charset = charset;
            return this;
        }
        
        public Builder file(File file) {
            this.file = file;
            return this;
        }
        
        public Builder fullFilePath(String fullFilePath) {
            this.fullFilePath = fullFilePath;
            return this;
        }
        
        public Builder relativeFilePath(String relativeFilePath) {
            this.relativeFilePath = relativeFilePath;
            return this;
        }
        
        public Builder parentDirectoryName(String parentDirectoryName) {
            this.parentDirectoryName = parentDirectoryName;
            return this;
        }
        
        public Builder fileCreationTime(Date fileCreationTime) {
            this.fileCreationTime = fileCreationTime;
            return this;
        }
        
        public Builder fileLastAccessTime(Date fileLastAccessTime) {
            this.fileLastAccessTime = fileLastAccessTime;
            return this;
        }
        
        public Builder fileLastModifiedTime(Date fileLastModifiedTime) {
            this.fileLastModifiedTime = fileLastModifiedTime;
            return this;
        }
        
        public Builder fileCreationMS(long fileCreationMS) {
            this.fileCreationMS = fileCreationMS;
            return this;
        }
        
        public Builder fileLastAccessMS(long fileLastAccessMS) {
            this.fileLastAccessMS = fileLastAccessMS;
            return this;
        }
        
        public Builder fileLastModifiedMS(long fileLastModifiedMS) {
            this.fileLastModifiedMS = fileLastModifiedMS;
            return this;
        }
        
        /**
         * Each call makes a separate instance from the current values, so one builder can produce
         * several sources.
         */
        public ConfigurationSource build() {
            return new ConfigurationSource(this);
        }
    }
}
