#!/bin/sh
# Build step (run by Maven, from the project folder): pins the ids of DrawableIds and LayoutIds in a
# generated public.xml, then has aapt make R (into $1) and the resource table target/resources.ap_
# from the app's resources and those of the unpacked AARs.
ids=src/main/java/app/resources
mkdir -p target/ids/values "$1"
{
    echo '<resources>'
    sed -n 's|.* int \([a-z0-9_]*\) = \([0-9]*\);|<public type="drawable" name="\1" id="\2"/>|p' $ids/DrawableIds.java
    sed -n 's|.* int \([a-z0-9_]*\) = \([0-9]*\);|<public type="layout" name="\1" id="\2"/>|p' $ids/LayoutIds.java
    echo '</resources>'
} > target/ids/values/public.xml
res=''
packages=''
for aar in target/aar/main/*; do
    [ -d $aar/res ] && res="$res -S $aar/res"
    [ -s $aar/R.txt ] && packages="$packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' $aar/AndroidManifest.xml)"
done
exec aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S target/ids $res \
    -I /usr/share/android-framework-res/framework-res.apk -J "$1" -F target/resources.ap_ \
    --extra-packages $(echo $packages | tr ' ' :)
