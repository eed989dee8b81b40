null
五庄观里人参果树下，机关一层套着一层。
story_hero.png
悟空：这机关难不倒俺。
