// Stand-in for ErrorResult of com.sw926.imagefileselector (ImageFileSelector, not served here): why
// picking an image gave no file.
package com.sw926.imagefileselector;

public enum ErrorResult {
    permissionDenied,
    canceled,
    error
}
