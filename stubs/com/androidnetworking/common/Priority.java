/* Stand-in for Fast Android Networking (not served here): a small replacement that does its requests with OkHttp. */
package com.androidnetworking.common;

public enum Priority { LOW, MEDIUM, HIGH, IMMEDIATE }
