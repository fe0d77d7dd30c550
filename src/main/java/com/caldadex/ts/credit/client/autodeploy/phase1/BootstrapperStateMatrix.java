/*
 * Maps each BootstrapperState to three decisions: whether the bootstrapper may retry after it,
 * whether autologin is allowed, and which message to show the user. The isBase flag, fixed at
 * construction, narrows recovery so that only firstAttempt is recoverable; the other two methods
 * ignore it. Messages come from MsgCode, except for failures while launching, which show the
 * exception's message and stack trace.
 */
package com.caldadex.ts.credit.client.autodeploy.phase1;

import com.caldadex.ana.utils.io.JrIOUtils;
import com.caldadex.core.msg.MsgCode;
import com.caldadex.fmk.autodeploy.bootstrap.common.BootstrapperState;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class BootstrapperStateMatrix
{
    private final boolean isBase;

    public BootstrapperStateMatrix(boolean base)
    {
        isBase = base;
    }

    public boolean isRecoverable(BootstrapperState state)
    {
        // Example: couldNotAcquireLock gives false here with isBase true, but true from the switch
        // below with isBase false.
        if (isBase)
        {
            switch (state)
            {
                case firstAttempt:
                    return true; // by definition
                default:
                    return false;
            }
        }

        // Lock, stage sync, descriptor parsing and download problems are retried; cache sync,
        // launch, missing phase 2 and attempt-limit failures are final.
        switch (state)
        {
            case firstAttempt:
                return true; // by definition
            case couldNotAcquireLock:
                return true;
            case failedToSyncStage:
                return true;
            case failedToParseCacheDescriptor:
                return true;
            case failedToSyncCache:
                return false;
            case failedToDownloadFile:
                return true;
            case failedToDownloadCacheDescriptor:
                return true;
            case phase2NotFound:
                return false;
            case maxAttemptReached:
                return false;
            case unknownProblem:
                return false;
            case failedToLaunch:
                return false;
            case failedWhileLaunching:
                return false;
            case fatalProblem:
                return false;
        }
        // States absent from the switch, such as failedBadHomePath, reach here: the assert fails
        // when assertions are enabled, otherwise the state is not recoverable.
        assert(false);
        return false;
    }

    public boolean isBootstrapperAutologinAllowed(BootstrapperState state)
    {
        // Depends only on the state, never on isBase.
        switch (state)
        {
            case firstAttempt:
                return true; // autologin only immediately after launching
            default:
                return false;
        }
    }

    public String resolveErrorState(BootstrapperState state, Object details)
    {
        // details is optional context, inspected only for descriptor downloads and launch
        // failures, and for file downloads after the switch.
        switch (state)
        {
            case firstAttempt:
                return "";
            case couldNotAcquireLock:
                return MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_ACQUIRE_LOCK);
            case failedToSyncStage:
                return MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_SYNC_STAGE);
            case failedToParseCacheDescriptor:
                return MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_SYNC_STAGE_CACHE_D);
            case failedToDownloadCacheDescriptor:
                // Example: a MoreDetailedIOException with code 404 yields the D1 message; the same
                // exception with code 500 breaks out to the shared code after the switch.
                if (details instanceof JrIOUtils.MoreDetailedIOException)
                {
                    JrIOUtils.MoreDetailedIOException mdioe = (JrIOUtils.MoreDetailedIOException) details;
                    if (mdioe.getCode() == 404)
                    {
                        String str = MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_SYNC_STAGE_DOWNLOAD_D1);
                        // The extra instruction is appended only when assertions are enabled,
                        // since the concatenation runs inside the assert; the length check then
                        // always passes.
                        assert((str += " and tell them to set the correct baseline version.\nPLZ Update USER_CLIENT_VERSION table.").length() > 0);
                        return str;
                    }
                    break;
                }
                else if (details instanceof JrIOUtils.IOExceptionWhileWriting)
                {
                    return MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_SYNC_STAGE_DOWNLOAD_D2);
                }

                // Any other details, including null, gets the general descriptor download message.
                return MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_SYNC_STAGE_DOWNLOAD_D);
            case failedToDownloadFile:
                // Falls through to the code after the switch, which picks a message from details.
                break;
            case failedToSyncCache:
                return MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_SYNC_CACHE);
            case phase2NotFound:
                return MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_P2_MISSING);
            case maxAttemptReached:
                return MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_SYNC_TOO_MANY_ATTEMPTS);
            case unknownProblem:
                return MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_SYNC_UNKNOWN);
            case failedToLaunch:
                return MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_LAUNCH);
            case failedWhileLaunching:
                // An Exception is expanded into its message and full stack trace, printed into an
                // in-memory stream; any other details gives the short text.
                if (details instanceof Exception)
                {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ((Exception) details).printStackTrace(new PrintStream(baos));
                    return "Fatal Error\n" + ((Exception) details).getMessage() + "\n" + baos.toString();
                }
                return "Fatal error";
            case failedBadHomePath:
                return MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_START);
            // States not listed fail the assert when assertions are enabled and otherwise return a
            // plain "Error".
            default:
                assert(false);
                return "Error";
        }
        // file download failures, and cache descriptor download failures other than 404
        if (details instanceof JrIOUtils.IOExceptionWhileWriting)
        {
            return MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_SYNC_STAGE_DOWNLOAD_D3);
        }
        return MsgCode.resolveMsg(MsgCode.BOOTSTRAPPER_ERR_SYNC_STAGE_FILE_FAILED);
    }

}
