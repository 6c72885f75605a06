package tech.solnovia.data

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.io.File

internal class RootChecker(val context: Context) {

    companion object {
        val knownRootAppsPackages = arrayOf(
            A5.a_2.a(-211552948235416L),
            A5.a_2.a(-211174991113368L),
            A5.a_2.a(-211321020001432L),
            A5.a_2.a(-211273775361176L),
            A5.a_2.a(-211939495292056L),
            A5.a_2.a(-212115588951192L),
            A5.a_2.a(-211771991567512L),
            A5.a_2.a(-211707567058072L),
            A5.a_2.a(-211887955684504L),
            A5.a_2.a(-211797761371288L),
            A5.a_2.a(-212536495746200L),
            A5.a_2.a(-212708294438040L),
            A5.a_2.a(-212330337315992L),
            A5.a_2.a(-212446301432984L)
        )

        val knownRootCloakingPackages = arrayOf(
            A5.a_2.a(-212347517185176L),
            A5.a_2.a(-213090546527384L),
            A5.a_2.a(-213215100578968L),
            A5.a_2.a(-212789898816664L),
            A5.a_2.a(-213017532083352L),
            A5.a_2.a(-213700431883416L),
            A5.a_2.a(-213597352668312L),
            A5.a_2.a(-213743381556376L),
            A5.a_2.a(-213313884826776L)
        )

        val rootPaths = arrayOf(
            A5.a_2.a(-213541518093464L),
            A5.a_2.a(-214254482664600L),
            A5.a_2.a(-214172878285976L),
            A5.a_2.a(-214151403449496L),
            A5.a_2.a(-214357561879704L),
            A5.a_2.a(-213962424888472L),
            A5.a_2.a(-213906590313624L),
            A5.a_2.a(-214074094038168L),
            A5.a_2.a(-214795648543896L),
            A5.a_2.a(-214722634099864L)
        )
    }

    private fun hasRootTags(): Boolean {
        val buildTags = Build.TAGS
        return buildTags != null && buildTags.contains(A5.a_2.a(-211428394183832L))
    }

    private fun hasRootPaths(): Boolean {
        for (path in rootPaths) {
            val f = File(path)
            val fileExists = f.exists()
            if (fileExists) return true
        }
        return false
    }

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
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            // package is not installed
        }
        return false
    }

    fun checkDevice(): String {
        val passed: ArrayList<String> = ArrayList()
        val failed: ArrayList<String> = ArrayList()

        if (hasRootTags()) failed.add(A5.a_2.a(-219520112569496L)) else passed.add(A5.a_2.a(-219520112569496L))
        if (hasRootPaths()) failed.add(A5.a_2.a(-211484228758680L)) else passed.add(A5.a_2.a(-211484228758680L))
        if (hasRootApps(context)) failed.add(A5.a_2.a(-211458458954904L)) else passed.add(A5.a_2.a(-211458458954904L))
        return passed.joinToString(A5.a_2.a(-211479933791384L)) + ";" + failed.joinToString(A5.a_2.a(-211471343856792L))
    }
}
