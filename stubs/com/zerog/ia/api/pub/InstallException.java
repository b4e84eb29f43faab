// Stand-in for InstallAnywhere's InstallException (IAClasses.zip), which no registry serves.
package com.zerog.ia.api.pub;

public class InstallException extends Exception {
}
