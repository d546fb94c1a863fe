/*
 * Element names are matched after the name is trimmed and lowercased, and any name not listed is
 * ignored.
 */
package com.brisanix.wispr.response;

/*
 * Possible incoming elements.
 */
enum ResponseElement {

    wispaccessgatewayparam, 
    redirect, 
    accessprocedure, 
    loginurl, 
    abortloginurl, 
    messagetype, 
    responsecode, 
    accesslocation, 
    locationname, 
    logoffurl, 
    replymessage, 
    authenticationpollreply, 
    authenticationreply, 
    loginresultsurl, 
    delay, 
    nexturl
}
