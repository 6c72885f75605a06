/*
 * Runs three root checks: build tags, files at known paths, and installed packages from two lists.
 * The result is one string that lists passed check labels, then failed ones. The package and path
 * lists are built once, in the companion. The file system and package manager are queried fresh on
 * every checkDevice call.
 */
package tech.solnovia.data

import strings.StringDecoder
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.io.File

internal class RootChecker(val context: Context) {

    companion object {
        /**
         * Package names that hasRootApps looks for first.
         */
        val knownRootAppsPackages = arrayOf(
            StringDecoder.decode(-211552948235416L),
            StringDecoder.decode(-211174991113368L),
            StringDecoder.decode(-211321020001432L),
            StringDecoder.decode(-211273775361176L),
            StringDecoder.decode(-211939495292056L),
            StringDecoder.decode(-212115588951192L),
            StringDecoder.decode(-211771991567512L),
            StringDecoder.decode(-211707567058072L),
            StringDecoder.decode(-211887955684504L),
            StringDecoder.decode(-211797761371288L),
            StringDecoder.decode(-212536495746200L),
            StringDecoder.decode(-212708294438040L),
            StringDecoder.decode(-212330337315992L),
            StringDecoder.decode(-212446301432984L)
        )

        /**
         * Packages also checked by hasRootApps; a match here counts as a failure just like one in
         * the first list.
         */
        val knownRootCloakingPackages = arrayOf(
            StringDecoder.decode(-212347517185176L),
            StringDecoder.decode(-213090546527384L),
            StringDecoder.decode(-213215100578968L),
            StringDecoder.decode(-212789898816664L),
            StringDecoder.decode(-213017532083352L),
            StringDecoder.decode(-213700431883416L),
            StringDecoder.decode(-213597352668312L),
            StringDecoder.decode(-213743381556376L),
            StringDecoder.decode(-213313884826776L)
        )

        /**
         * File paths for hasRootPaths; the check fails if any one of them exists.
         */
        val rootPaths = arrayOf(
            StringDecoder.decode(-213541518093464L),
            StringDecoder.decode(-214254482664600L),
            StringDecoder.decode(-214172878285976L),
            StringDecoder.decode(-214151403449496L),
            StringDecoder.decode(-214357561879704L),
            StringDecoder.decode(-213962424888472L),
            StringDecoder.decode(-213906590313624L),
            StringDecoder.decode(-214074094038168L),
            StringDecoder.decode(-214795648543896L),
            StringDecoder.decode(-214722634099864L)
        )
    }

    private fun hasRootTags(): Boolean {
        val buildTags = Build.TAGS
        // Null build tags count as no root tag.
        return buildTags != null && buildTags.contains(StringDecoder.decode(-211428394183832L))
    }

    private fun hasRootPaths(): Boolean {
        for (path in rootPaths) {
            val f = File(path)
            // exists() also returns false when the path cannot be checked, so an unreadable
            // location counts as absent.
            val fileExists = f.exists()
            if (fileExists) return true
        }
        return false
    }

    /**
     * Returns at the first installed match, so later packages are not queried.
     */
    private fun hasRootApps(context: Context): Boolean {
        for (packageName in knownRootAppsPackages) {
            if (isPackageInstalled(packageName, context)) return true
        }
        for (packageName in knownRootCloakingPackages) {
            if (isPackageInstalled(packageName, context)) return true
        }
        return false
    }

    private fun isPackageInstalled(packagename: String, context: Context): Boolean {
        val pm = context.packageManager
        try {
            // A package hidden from this app by the platform's package-visibility rules also ends
            // up in the catch below and counts as not installed.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            // package is not installed
        }
        return false
    }

    /**
     * Each check adds the same label to exactly one of the two lists, depending on its outcome.
     */
    fun checkDevice(): String {
        val passed: ArrayList<String> = ArrayList()
        val failed: ArrayList<String> = ArrayList()

        if (hasRootTags()) failed.add(StringDecoder.decode(-219520112569496L)) else passed.add(StringDecoder.decode(-219520112569496L))
        if (hasRootPaths()) failed.add(StringDecoder.decode(-211484228758680L)) else passed.add(StringDecoder.decode(-211484228758680L))
        if (hasRootApps(context)) failed.add(StringDecoder.decode(-211458458954904L)) else passed.add(StringDecoder.decode(-211458458954904L))
        // Passed labels are joined, then ";", then failed labels are joined. If nothing failed,
        // the part after ";" is empty; if everything failed, the part before it is empty.
        return passed.joinToString(StringDecoder.decode(-211479933791384L)) + ";" + failed.joinToString(StringDecoder.decode(-211471343856792L))
    }
}
