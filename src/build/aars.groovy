// Puts the classes of every AAR dependency on the class paths and packages the app's resources
// with Debian's aapt into target/resources.ap_ (read by Robolectric).
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def classes = new File(project.build.outputDirectory)
def testClasses = new File(project.build.testOutputDirectory)

def unzip = { File zip, File dest, Closure keep ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            if (e.isDirectory() || !keep(e.name)) return
            def out = new File(dest, e.name)
            out.parentFile.mkdirs()
            out.withOutputStream { os -> os << zf.getInputStream(e) }
        }
    }
}

def resDirs = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.sort { it.artifactId }.each { a ->
    def dir = new File(target, "aar/${a.groupId}/${a.artifactId}-${a.version}")
    if (!dir.exists()) unzip(a.file, dir, { true })
    def dest = (a.scope in ['compile', 'provided']) ? classes : testClasses
    def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: [])
    jars.findAll { it.exists() }.each { unzip(it, dest, { n -> !n.startsWith('META-INF') }) }
    def manifest = new File(dir, 'AndroidManifest.xml')
    def res = new File(dir, 'res')
    // support-compat's res clashes with androidx core's; its R names come out of --extra-packages.
    if (manifest.exists() && res.exists() && res.list().length > 0 && a.artifactId != 'support-compat') {
        resDirs << res
    }
    if (manifest.exists()) {
        def pkg = (manifest.getText("UTF-8") =~ /package="([^"]+)"/)[0][1]
        if (pkg && !packages.contains(pkg)) packages << pkg
    }
}

def base = project.basedir
def genR = new File(target, 'generated-sources/r')
genR.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '--min-sdk-version', '21', '--target-sdk-version', '28',
           '-M', "$base/src/main/AndroidManifest.xml",
           '-I', project.properties['framework.res'],
           '-S', "$base/src/main/res"]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-A', "$base/src/main/assets", '-F', project.properties['resource.apk'], '-J', genR.path,
        '--custom-package', packages[0], '--extra-packages', packages.drop(1).join(':')]
def proc = cmd.collect { it.toString() }.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)
