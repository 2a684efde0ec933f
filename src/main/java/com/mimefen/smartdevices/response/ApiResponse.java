/*
 * Empty class with no fields or methods, so it holds no response data.
 */
package com.mimefen.smartdevices.response;

public class ApiResponse {
}
